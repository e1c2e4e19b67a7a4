/*
 * Robolectric tests that drive the app's Bluetooth screens against two SimulatedBms batteries and
 * VendorServer. Every test starts from reset cloud and Bluetooth state and a restarted
 * VendorServer, which tearDown stops again. The tests tap through scan lists, Wi-Fi dialogs and
 * the activities these start, then check intent extras, toasts and result screens. The helpers
 * split the work: row lays out a scan list and finds a battery by name, provision fills the Wi-Fi
 * dialog for BMS-SIM-02 and opens WaitConfigActivity, and assertFailure reads the result intent
 * after advancing time. Error tests flip inRange or gattService on a battery to force each
 * failure.
 */
package com.aliyun.iot.demo;

import static com.aliyun.iot.demo.AppFlows.idle;
import static com.aliyun.iot.demo.AppFlows.layOut;
import static com.aliyun.iot.demo.AppFlows.next;
import static com.aliyun.iot.demo.AppFlows.opened;
import static com.aliyun.iot.demo.AppFlows.resetBluetooth;
import static com.aliyun.iot.demo.AppFlows.resetCloud;
import static com.aliyun.iot.demo.AppFlows.restartVendorServer;
import static com.aliyun.iot.demo.AppFlows.signedInDeviceList;
import static com.aliyun.iot.demo.AppFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ObreDex.ScanBLEByCtrActivity;
import ObreDex.SelectCtrTypeActivity;
import ObreDex.SinglePackInfoActivity;
import alterio.bleTool.ClientManager;
import alterio.myView.DisconnectTipDialog;
import alterio.network.ConfigResultActivity;
import alterio.network.ScanBLEDevActivity;
import alterio.network.WaitConfigActivity;
import standin.SimulatedBms;
import standin.VendorServer;

/** Controlling a battery over Bluetooth and setting a new device's Wi-Fi over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class BleJobsTest {
    private SimulatedBms bms1, bms2;

    @Before
    public void setUp() throws Exception {
        // The batteries are looked up only after both resets and the server restart, so bms1 and
        // bms2 hold the objects of the current run.
        resetCloud();
        resetBluetooth();
        restartVendorServer();
        bms1 = SimulatedBms.find("BMS-SIM-01");
        bms2 = SimulatedBms.find("BMS-SIM-02");
    }

    @After
    public void tearDown() {
        VendorServer.stop();
    }

    @Test
    public void controlBatteryOverBluetooth() throws Exception {
        // The control-type chooser is the entry point, and llBLE selects control over Bluetooth,
        // which leads to the battery scan screen.
        SelectCtrTypeActivity select = Robolectric.buildActivity(SelectCtrTypeActivity.class).setup().get();
        select.findViewById(R.id.llBLE).performClick();
        ScanBLEByCtrActivity scan = next(select, ScanBLEByCtrActivity.class);
        // Each scan row carries the battery's MAC in device_panel_type, its firmware version in
        // tvUpgrade and its serial prefixed with "sn:" in tvnetinfo.
        View row = row(scan, "BMS-SIM-01");
        assertEquals(bms1.mac, text(row, R.id.device_panel_type));
        assertEquals("V1.1.0", text(row, R.id.tvUpgrade));
        assertEquals("sn:BMSA4C138000001", text(row, R.id.tvnetinfo));
        row.performClick();
        idle(100);
        // peek leaves the start queued, so next() can still build SinglePackInfoActivity from the
        // same intent afterwards.
        Intent open = shadowOf(scan).peekNextStartedActivity();
        assertEquals(bms1.mac, open.getStringExtra("devID"));
        assertEquals("BMS-SIM-01", open.getStringExtra("devN"));
        assertTrue(open.getBooleanExtra("ctrTypeBLE", false));

        SinglePackInfoActivity pack = next(scan, SinglePackInfoActivity.class);
        // The SOC text appears only after the pack screen has read BMS-SIM-01, so this wait proves
        // data arrived over the link.
        waitFor(() -> "SOC:75%".equals(text(pack.getWindow().getDecorView(), R.id.tvSOC)), 250, 0);

        // leaving the battery screen drops the Bluetooth link
        List<Integer> states = listen(bms1.mac);
        opened.pause().stop().destroy();
        idle(1000);
        // Exactly one status, 32, must be recorded after the screen is destroyed. A reconnect or a
        // second drop would add entries and fail the equality.
        assertEquals(List.of(32), states);
    }

    @Test
    public void setNewDeviceWifiThenItIsListed() throws Exception {
        // The signed-in list starts with one device, so the count of 2 checked later can only come
        // from the newly provisioned battery.
        Activity main = signedInDeviceList(0);
        RecyclerView devices = main.findViewById(R.id.my_vdevice_panel);
        assertEquals(1, devices.getAdapter().getItemCount());

        ScanBLEDevActivity scan = addDevice(main);
        WaitConfigActivity wait = provision(scan, SimulatedBms.WIFI_SSID, SimulatedBms.WIFI_PASSWORD);
        idle(6000);
        // The result screen is started only after the battery reports back, so the check polls for
        // a queued start instead of asserting at once.
        waitFor(() -> shadowOf(wait).peekNextStartedActivity() != null, 250, 0);
        ConfigResultActivity result = next(wait, ConfigResultActivity.class);
        // On success tvFailInfo shows the provisioned battery's MAC rather than an error text.
        assertEquals(bms2.mac, text(result.getWindow().getDecorView(), R.id.tvFailInfo));
        assertTrue(bms2.provisioned);
        waitFor(() -> devices.getAdapter().getItemCount() == 2, 250, 0);
        // the next device gets the password of a network that worked
        row(scan, "BMS-SIM-02").performClick();
        // Reopening the dialog on the same scan screen and typing an SSID that worked fills edPwd
        // with the password saved from the successful run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edSSID)).setText(SimulatedBms.WIFI_SSID);
        assertEquals(SimulatedBms.WIFI_PASSWORD, ((EditText) dialog.findViewById(R.id.edPwd)).getText().toString());

        // OK returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so the provisioning screens
        // above it are dropped from the stack.
        result.findViewById(R.id.btnOK).performClick();
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void wrongWifiPasswordTimesOut() throws Exception {
        WaitConfigActivity wait = provision(addDevice(signedInDeviceList(0)), SimulatedBms.WIFI_SSID, "wrong-pwd");
        // These two waits bound the timeout in simulated time. Nothing has started after 60000 ms,
        // and the result is there after 60000 + 42000 = 102000 ms.
        idle(60000);
        assertNull(shadowOf(wait).peekNextStartedActivity());
        idle(42000);
        ConfigResultActivity result = next(wait, ConfigResultActivity.class);
        // The expected failure text is the ble_shibaiyuanyin format filled with code "-999" and
        // the peiwangchaoshi string, built from resources so it matches any locale.
        assertEquals(result.getString(R.string.ble_shibaiyuanyin, "-999", result.getString(R.string.peiwangchaoshi)),
                text(result.getWindow().getDecorView(), R.id.tvFailInfo));
        assertFalse(bms2.provisioned);
        // The per-SSID key holds an empty value, which shows a failed run stores no password for
        // later dialogs.
        assertEquals("", DemoApplication.getInstance().getValueBySharedPreferences("SHARED_CONNECT_WIFI_SSID+" + SimulatedBms.WIFI_SSID));
    }

    @Test
    public void cancelledProvisioningStopsIt() throws Exception {
        // scanToProvision opens the provisioning scan directly, so this case needs no signed-in
        // home screen.
        WaitConfigActivity wait = provision(scanToProvision(), SimulatedBms.WIFI_SSID, "wrong-pwd");
        List<Integer> states = listen(bms2.mac);
        // tvDelete asks for confirmation, and confirm_btn cancels the run, after which the screen
        // must already be finishing.
        wait.findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(wait.isFinishing());
        opened.pause().stop().destroy();
        // 110000 ms is past the 102000 ms after which an unfinished wrong-password run reports. No
        // result screen appears, and the link drops exactly once.
        idle(110000);
        assertNull(shadowOf(wait).peekNextStartedActivity());
        assertEquals(List.of(32), states);
    }

    @Test
    public void recycledRowOpensTheDeviceItShows() throws Exception {
        // A third battery is created through its private constructor and appended to
        // SimulatedBms.all(), so the scan list has more rows than a one-row-high list can show.
        java.lang.reflect.Constructor<SimulatedBms> make = SimulatedBms.class.getDeclaredConstructor(String.class, String.class, String.class, boolean.class);
        make.setAccessible(true);
        SimulatedBms.all().add(make.newInstance("BMS-SIM-03", "A4:C1:38:00:00:03", "sim-iot-0003", false));
        ScanBLEByCtrActivity scan = Robolectric.buildActivity(ScanBLEByCtrActivity.class).setup().get();
        // The row height is taken while the list has its normal size, before it is shrunk to
        // exactly that height.
        int height = row(scan, "BMS-SIM-03").getHeight();
        RecyclerView list = scan.findViewById(R.id.rvDev);
        list.setItemViewCacheSize(0); // a list one row high: scrolled-off rows are reused for the next battery
        // At 1080 by one row, only one child exists. Two scrolls of one row each bring the third
        // battery into view, and its holder is rebound from a recycled one. The click must open
        // the battery whose name the row now shows, not the battery the holder was first bound to.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        list.scrollBy(0, height);
        list.scrollBy(0, height);
        View shown = list.getChildAt(0);
        String name = text(shown, R.id.device_panel_name);
        shown.performClick();
        idle(100);
        assertEquals(name, shadowOf(scan).peekNextStartedActivity().getStringExtra("devN"));
    }

    // ---- error paths ----

    @Test
    public void connectFailureIsReported() throws Exception {
        ScanBLEByCtrActivity scan = Robolectric.buildActivity(ScanBLEByCtrActivity.class).setup().get();
        View row = row(scan, "BMS-SIM-01");
        // The battery leaves range after it was listed but before the tap. After 31000 ms no
        // screen has opened and the latest toast is lianjieshibai.
        bms1.inRange = false;
        row.performClick();
        idle(31000);
        assertNull(shadowOf(scan).peekNextStartedActivity());
        assertEquals(scan.getString(R.string.lianjieshibai), ShadowToast.getTextOfLatestToast());

        ScanBLEDevActivity provisioning = scanToProvision();
        bms2.inRange = false;
        // Provisioning an out-of-range battery must report failure code "ble_-1" within the same
        // 31000 ms.
        assertFailure(provision(provisioning, SimulatedBms.WIFI_SSID, SimulatedBms.WIFI_PASSWORD), 31000, "ble_-1");
    }

    @Test
    public void lostLinkIsReported() throws Exception {
        ScanBLEByCtrActivity scan = Robolectric.buildActivity(ScanBLEByCtrActivity.class).setup().get();
        row(scan, "BMS-SIM-01").performClick();
        idle(100);
        SinglePackInfoActivity pack = next(scan, SinglePackInfoActivity.class);
        idle(1000);
        // The link drops after the pack screen has run for 1000 ms, and within 1500 ms the screen
        // shows the devicediscontenttip toast and a DisconnectTipDialog.
        bms1.inRange = false;
        idle(1500);
        assertEquals(pack.getString(R.string.devicediscontenttip), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DisconnectTipDialog);

        // The wrong password keeps the run waiting, so the link can be lost mid-provisioning,
        // which is reported as "ble_32".
        WaitConfigActivity wait = provision(scanToProvision(), SimulatedBms.WIFI_SSID, "wrong-pwd");
        idle(1000);
        bms2.inRange = false;
        assertFailure(wait, 1500, "ble_32");
    }

    @Test
    public void missingServiceIsReported() throws Exception {
        // Without the GATT service the tap opens nothing and toasts queshibiyaocanshu.
        // Provisioning fails with "ble_-111" within 100 ms, and once assertFailure has consumed
        // that result no further start is queued.
        bms1.gattService = false;
        ScanBLEByCtrActivity scan = Robolectric.buildActivity(ScanBLEByCtrActivity.class).setup().get();
        row(scan, "BMS-SIM-01").performClick();
        idle(100);
        assertNull(shadowOf(scan).peekNextStartedActivity());
        assertEquals(scan.getString(R.string.queshibiyaocanshu), ShadowToast.getTextOfLatestToast());

        bms2.gattService = false;
        WaitConfigActivity wait = provision(scanToProvision(), SimulatedBms.WIFI_SSID, SimulatedBms.WIFI_PASSWORD);
        assertFailure(wait, 100, "ble_-111");
        assertNull(shadowOf(wait).peekNextStartedActivity());
    }

    // ---- steps ----

    private static ScanBLEDevActivity addDevice(Activity main) {
        // imgRightAdd on the home screen starts ScanBLEDevActivity, the Wi-Fi provisioning scan.
        main.findViewById(R.id.imgRightAdd).performClick();
        return next(main, ScanBLEDevActivity.class);
    }

    private static ScanBLEDevActivity scanToProvision() {
        return Robolectric.buildActivity(ScanBLEDevActivity.class).setup().get();
    }

    /** Picks BMS-SIM-02, types the Wi-Fi and starts the provisioning screen. */
    private static WaitConfigActivity provision(ScanBLEDevActivity scan, String ssid, String pwd) {
        // Only BMS-SIM-02 is ever provisioned here, so bms2 is the battery whose flags the callers
        // change.
        row(scan, "BMS-SIM-02").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edSSID)).setText(ssid);
        ((EditText) dialog.findViewById(R.id.edPwd)).setText(pwd);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The SSID and password typed must reach WaitConfigActivity as the strSSID and strPWD
        // extras before the screen is built from that intent.
        Intent start = shadowOf(scan).peekNextStartedActivity();
        assertEquals(ssid, start.getStringExtra("strSSID"));
        assertEquals(pwd, start.getStringExtra("strPWD"));
        return next(scan, WaitConfigActivity.class);
    }

    private static void assertFailure(WaitConfigActivity wait, long ms, String code) {
        idle(ms);
        // getNextStartedActivity removes the intent, so a later peek on the same screen sees only
        // later starts. The default of true makes a missing isBindSuccess extra fail the check.
        Intent result = shadowOf(wait).getNextStartedActivity();
        assertFalse(result.getBooleanExtra("isBindSuccess", true));
        assertEquals(code, result.getStringExtra("strFailCode"));
        assertTrue(wait.isFinishing());
    }

    /**
     * The 100 ms idle lets scan results reach the list. Only rows layOut has actually attached are
     * searched.
     */
    private static View row(Activity scan, String name) {
        idle(100);
        RecyclerView list = scan.findViewById(R.id.rvDev);
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.device_panel_name))) return list.getChildAt(i);
        }
        // fail throws, so the null below is never returned to a caller.
        fail(name + " not listed");
        return null;
    }

    /**
     * The listener is registered with the client that ClientManager holds for this MAC. Statuses
     * are appended in arrival order, and the caller compares the whole list afterwards.
     */
    private static List<Integer> listen(String mac) {
        List<Integer> states = new ArrayList<>();
        ClientManager.getClient().registerConnectStatusListener(mac, new BleConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String m, int status) {
                states.add(status);
            }
        });
        return states;
    }

    /**
     * A missing id gives a NullPointerException and a non-text view a ClassCastException, either
     * of which fails the calling check.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
