/*
 * Walks through the battery screen as reached from the signed-in cloud device list. setUp restarts
 * the vendor server, registers a DeviceWorkInfo under the battery's iotId and opens
 * SinglePackInfoActivity, so every test starts on its summary tab with replies routed to that
 * state. Tests switch tabs by clicking, wait for values with settleUntil and pull to refresh by
 * calling the SwipeRefreshLayout listener directly. tearDown stops the vendor server so the next
 * setUp starts it fresh.
 */
package com.aliyun.iot.demo;

import static com.aliyun.iot.demo.AppFlows.idle;
import static com.aliyun.iot.demo.AppFlows.layOut;
import static com.aliyun.iot.demo.AppFlows.next;
import static com.aliyun.iot.demo.AppFlows.resetCloud;
import static com.aliyun.iot.demo.AppFlows.restartVendorServer;
import static com.aliyun.iot.demo.AppFlows.settleUntil;
import static com.aliyun.iot.demo.AppFlows.signedInDeviceList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ObreDex.SinglePackInfoActivity;
import ObreDex.data.CreateCtrDataHelper;
import ObreDex.data.DeviceWorkInfo;
import ObreDex.data.FirstDataAnalysisHelper;
import standin.CloudStandIn;
import standin.SimulatedBms;
import standin.VendorServer;

/** The battery screen's summary, real-time and history tabs, opened from the cloud device list. */
@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {
    private SimulatedBms bms;
    private SinglePackInfoActivity pack;

    @Before
    public void setUp() throws Exception {
        resetCloud();
        restartVendorServer();
        bms = SimulatedBms.find("BMS-SIM-01");
        // Cloud replies are stored by iotId, not mac, so the state must exist under that key
        // before the screen starts reading.
        FirstDataAnalysisHelper.getInstance().setDeviceStateByDevID(new DeviceWorkInfo(bms.iotId));
        pack = openBattery();
    }

    @After
    public void tearDown() {
        // Stopped after every test so the restart in setUp never meets a running server.
        VendorServer.stop();
    }

    @Test
    public void summaryTabShowsTheBattery() throws Exception {
        // Waits until the summary read has come back, since the screen fills in asynchronously.
        settleUntil(() -> "SOC:75%".equals(text(R.id.tvSOC)));
        assertEquals("98%", text(R.id.tvSOH));
        assertEquals("-12500", text(R.id.tvHZdianliu));
        assertEquals("52920", text(R.id.tvHZdianya));
        assertEquals("12", text(R.id.tvXHcishu));
        assertEquals("1", text(R.id.tvPackgeshu));
        assertEquals("73500", text(R.id.tvSYrongliang));
        assertEquals("98000", text(R.id.tvCMrongliang));
        assertEquals("100000", text(R.id.tvSJrongliang));
        assertEquals("7", text(R.id.tvZuiGaodizhi));
        assertEquals("3318", text(R.id.tvZuiGaodianya));
        assertEquals("11", text(R.id.tvZuiDidizhi));
        assertEquals("3296", text(R.id.tvZuiDidianya));
        assertEquals("27.3", text(R.id.tvZuiGaowendu));
        assertEquals("25.1", text(R.id.tvZuiDiwendu));
        ImageView icon = pack.findViewById(R.id.imgCellIcon);
        // At SOC 75% the summary shows the img_pack_80 image.
        assertEquals(R.drawable.img_pack_80, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // pull to refresh reads the summary again
        ((TextView) pack.findViewById(R.id.tvSOH)).setText("");
        SwipeRefreshLayout swipe = pack.findViewById(R.id.swipeLayouthiuzong);
        swipe.setRefreshing(true);
        refresh(R.id.swipeLayouthiuzong);
        assertTrue(swipe.isRefreshing()); // the main thread goes on; the indicator stops a second later
        settleUntil(() -> "98%".equals(text(R.id.tvSOH)));
        // Lets the one-second delay pass before the indicator is checked.
        idle(1000);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void realTimeTabShowsItsThreePages() throws Exception {
        settleUntil(() -> "SOC:75%".equals(text(R.id.tvSOC)));
        View summary = pack.findViewById(R.id.swipeLayouthiuzong);
        // The real-time tab is marked by selecting its icon.
        pack.findViewById(R.id.llpackshuju).performClick();
        assertTrue(pack.findViewById(R.id.img1).isSelected());
        settleUntil(() -> "-12500".equals(text(R.id.tvDianLiu)));
        assertEquals("52920", text(R.id.tvZongYa));
        assertEquals("28.2", text(R.id.tvMOSwendu));
        assertEquals("24.5", text(R.id.tvHuanJingwendu));

        // page 2: the 0A01 reply goes on to read the cells
        settleUntil(() -> "16".equals(text(R.id.tvDianxingeshu)));
        assertEquals("52920", text(R.id.tvPackzongyazhi));
        View needle = pack.findViewById(R.id.imgZhiZhen); // 45° + mV / 80000 × 270°
        // 52920 / 80000 × 270 = 178.6°, plus 45 gives about 223.6°; half a degree covers float
        // rounding.
        settleUntil(() -> Math.abs(needle.getRotation() - (45 + 52920 / 80000f * 270)) < 0.5f);
        assertEquals("3312mv", adapter(R.id.gridView).getItem(0));
        assertEquals("27.3℃", adapter(R.id.gridViewTemper).getItem(2));
        // Temperature slots with no reading show "--".
        assertEquals("--", adapter(R.id.gridViewTemper).getItem(4));

        // page 3: status lists and flags, counted alike however often the page is refreshed
        for (String bits : new String[]{"protect2", "alarm2"}) { // a second protection and alarm byte
            // The fields are private to SimulatedBms, so reflection sets one bit in each.
            java.lang.reflect.Field f = SimulatedBms.class.getDeclaredField(bits);
            f.setAccessible(true);
            f.setInt(bms, 0x01);
        }
        ((ViewPager) pack.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Sixteen balance entries, one per cell, show page 3 has finished loading.
        settleUntil(() -> adapter(R.id.gridViewjunheng).getCount() == 16);
        refresh(R.id.swipeLayoutpager3);
        // Refreshed twice so the counts below prove that repeated reads do not add up.
        refresh(R.id.swipeLayoutpager3);
        // The label is followed by the count between spaces.
        assertEquals(pack.getString(R.string.gaojingzhuangtai) + " 2 ", text(R.id.tvgaojing));
        assertEquals(2, adapter(R.id.gridViewgaojing).getCount());
        assertEquals(pack.getString(R.string.baohuzhuangtai) + " 1 ", text(R.id.tvbaohu));
        assertEquals(true, adapter(R.id.gridViewjunheng).getItem(2));
        assertFalse(((CheckBox) pack.findViewById(R.id.cbxianliuzhishi)).isChecked());
        assertTrue(((CheckBox) pack.findViewById(R.id.cbcfetzhishi)).isChecked());
        assertEquals("On", text(R.id.cbfengmingqi));

        // back on the summary tab its page is live again
        pack.findViewById(R.id.img0).performClick();
        // The summary page is the same view instance, not rebuilt, and clearing SOH below shows it
        // is still refreshed.
        assertSame(summary, pack.findViewById(R.id.swipeLayouthiuzong));
        ((TextView) pack.findViewById(R.id.tvSOH)).setText("");
        settleUntil(() -> "98%".equals(text(R.id.tvSOH)));
    }

    @Test
    public void historyTabListsTheRecords() throws Exception {
        pack.findViewById(R.id.lllishishuju).performClick();
        // Opening history replaces the shared title text.
        assertEquals(pack.getString(R.string.lishishuju), text(R.id.tvTitleHuizong));
        ListView list = pack.findViewById(R.id.listLishi);
        settleUntil(() -> list.getAdapter().getCount() == 3);
        String first = (String) list.getAdapter().getItem(0);
        // Each record starts with its index and then its time.
        assertTrue(first, first.startsWith("#0 20"));
        assertTrue(first, first.contains("52920mV") && first.contains("-12500mA") && first.contains("SOC:75%"));
        assertTrue(first, first.contains("3312 3308") && first.contains("25.1 26.0 27.3 25.6"));

        // reading again adds no record twice; once the battery's history is cleared the list empties
        refresh(R.id.swipeLayoutlishi);
        // Enough time for the whole read to finish before the count is checked.
        idle(4000);
        assertEquals(3, list.getAdapter().getCount());
        // Written straight to the simulated battery, bypassing the app, so only the following read
        // can notice the change.
        bms.request(CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0000", "F00100010000"));
        refresh(R.id.swipeLayoutlishi);
        settleUntil(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void silentBatteryEndsInTheFailureToast() throws Exception {
        settleUntil(() -> "SOC:75%".equals(text(R.id.tvSOC)));
        CloudStandIn.get().setOnline(bms.iotId, false);
        pack.findViewById(R.id.lllishishuju).performClick();
        idle(100);
        Thread.sleep(300); // the cloud answers on its worker thread
        idle(DemoApplication.SEND_TIMEOUT);
        // The toast shows the cloud's own error text.
        assertEquals("error：device is offline", ShadowToast.getTextOfLatestToast());
        // A failed read leaves the history list empty.
        assertEquals(0, adapter(R.id.listLishi).getCount());
    }

    // ---- steps ----

    /** From the app's start with the demo account saved: Wi-Fi → device list → tap BMS-SIM-01. */
    private SinglePackInfoActivity openBattery() throws Exception {
        // Starts the app with the saved account and waits for the cloud device list.
        MainActivity main = signedInDeviceList(20);
        RecyclerView devices = main.findViewById(R.id.my_vdevice_panel);
        // Lays out the list so it has a child view to click.
        layOut(devices);
        devices.getChildAt(0).performClick();
        // The tap starts the next screen asynchronously, so wait until the start is recorded.
        settleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).peekNextStartedActivity();
        assertEquals(bms.iotId, open.getStringExtra("devID"));
        // False means this screen talks to the battery over the cloud.
        assertFalse(open.getBooleanExtra("ctrTypeBLE", true));
        return next(main, SinglePackInfoActivity.class);
    }

    private void refresh(int id) throws Exception {
        // mListener is a private field of SwipeRefreshLayout; calling it runs the app's refresh
        // without a gesture and without changing the refreshing indicator.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pack.findViewById(id))).onRefresh();
    }

    private android.widget.Adapter adapter(int id) {
        // Works for any AdapterView, such as grids and lists, by id on the battery screen.
        return ((android.widget.AdapterView<?>) pack.findViewById(id)).getAdapter();
    }

    private String text(int id) {
        // Reads the text as a String so it compares equal to the expected literals.
        return ((TextView) pack.findViewById(id)).getText().toString();
    }
}
