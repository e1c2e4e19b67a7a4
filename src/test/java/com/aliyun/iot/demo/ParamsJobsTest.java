package com.aliyun.iot.demo;

import static com.aliyun.iot.demo.AppFlows.idle;
import static com.aliyun.iot.demo.AppFlows.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.core.app.ApplicationProvider;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ObreDex.ShebeishouceActivity;
import alterio.accountInfo.MyLoginActivity;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import standin.CloudStandIn;
import ObreDex.SinglePackInfoActivity;
import ObreDex.TongYongInfoActivity;
import ObreDex.data.CreateCtrDataHelper;
import alterio.bleTool.ClientManager;
import alterio.myView.LeaseDialog;
import alterio.util.BaseVolume;
import standin.SimulatedBms;
import standin.VendorServer;

/** Parameter tab, device-info tab and lease reminders against the simulated battery over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class ParamsJobsTest {
    /**
     * Address the client connects to and under which the simulator is looked up.
     */
    static final String MAC = "A4:C1:38:00:00:01";
    /**
     * Set by open and destroyed in tearDown, or by leaseEndingIn before it opens the next screen.
     */
    ActivityController<SinglePackInfoActivity> controller;
    SinglePackInfoActivity activity;

    @Before
    public void setUp() {
        SimulatedBms.reset();
        VendorServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        settle();
        VendorServer.stop();
    }

    /** Opens the battery screen as the Bluetooth scan screen does, on the given tab. */
    void open(int page) {
        // Connects first, as the scan screen would, so the battery screen finds an open link; the
        // connect callback is ignored.
        ClientManager.getClient().connect(MAC, new BleConnectOptions.Builder().build(), (code, data) -> { });
        settle();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SinglePackInfoActivity.class)
                .putExtra("devID", MAC).putExtra("devN", "BMS-SIM-01").putExtra("ctrTypeBLE", true).putExtra("page", page);
        controller = Robolectric.buildActivity(SinglePackInfoActivity.class, intent).setup();
        activity = controller.get();
        // 100 rounds give the screen's first reads time to finish.
        settle(100);
    }

    static void settle() {
        settle(20);
    }

    /** Runs the main looper while the stand-in servers answer. */
    static void settle(int rounds) {
        // Each round idles the looper, then sleeps 5 ms; the default is 20 rounds.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The battery's own answer to a read, data part only. */
    static String battery(String cmd, String data) {
        // Builds a read frame for cmd and data at location 0,0 and takes the first reply frame.
        String reply = SimulatedBms.find(MAC).request(CreateCtrDataHelper.getReadDataByLocNumber(0, 0, cmd, data)).get(0);
        // Drops the first 16 and the last 6 hex characters of the reply, keeping only its data
        // part.
        return reply.substring(16, reply.length() - 6);
    }

    static String register(int address) {
        // Reads one register: the data is the address as four hex digits followed by count 0001,
        // so 0x12 sends "00120001". The first 8 characters of the answer are then skipped, leaving
        // the four-digit value.
        return battery("0000", String.format("%04X0001", address)).substring(8);
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        settle();
    }

    /** Types into the input dialog in front and confirms it. */
    static Dialog input(String value) {
        // Works on whichever dialog is newest, so it must run right after the click that opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.areaName)).setText(value);
        dialog.findViewById(R.id.confirm_btn).performClick();
        settle();
        // Returned so that the caller can check whether the dialog stayed open after a refused
        // entry.
        return dialog;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void parameterTabShowsRegistersAndSavesThemInOneBatch() {
        open(3);
        // Register 1 holds 0x2710 = 10000 and is shown ten times larger; later 0x2000 = 8192 shows
        // as 81920.
        assertEquals("100000", text(R.id.edviewpack2));
        // Register 0x12 holds 0x1680 = 5760, which is shown in hundredths as 57.60.
        assertEquals("57.60", text(R.id.edviewzongtiguochongfang2));
        assertEquals("65.0", text(R.id.edviewdianxingaodiwen1));
        assertTrue(((CheckBox) view(R.id.imgzongtiguochong)).isChecked());
        assertEquals("1000", text(R.id.edviewjiaozhunxinxi2));
        assertEquals("BMS-Lab", text(R.id.tvwangluoInfo));

        // Each title click toggles its section: the first click shows it and the second hides it
        // again.
        click(R.id.tvTitlezongtiguochongguofang);
        assertEquals(View.VISIBLE, view(R.id.viewzongtiguochongfang).getVisibility());
        click(R.id.tvTitlezongtiguochongguofang);
        assertEquals(View.GONE, view(R.id.viewzongtiguochongfang).getVisibility());

        ((EditText) view(R.id.edviewzongtiguochongfang2)).setText("58");
        ((EditText) view(R.id.edviewpack1)).setText("");
        ((CheckBox) view(R.id.imgzongtiguochong)).setChecked(false);
        click(R.id.tvCanshubaocun);
        // "bms1258" is refused: a toast appears, the dialog stays open, and register 0x12 keeps
        // 0x1680.
        Dialog password = input("bms1258");
        assertEquals(string(R.string.mimacuowu), toast());
        assertTrue(password.isShowing());
        assertEquals("1680", register(0x12));

        // The right password sends every edit in one batch: 58 becomes 0x16A8 = 5800, the
        // unchecked box clears 0x10, and the emptied field ends up as 0x0010, shown as 16 after
        // the reread.
        input("bms12580");
        assertFalse(password.isShowing());
        assertEquals(string(R.string.caozuochenggong), toast());
        assertEquals("16A8", register(0x12));
        assertEquals("0000", register(0x10));
        assertEquals("0010", register(0x00));
        assertEquals("58.00", text(R.id.edviewzongtiguochongfang2));
        assertEquals("16", text(R.id.edviewpack1));
    }

    @Test
    public void adminPasswordOpensProtectedRowsWhoseWritesReachTheBattery() {
        open(3);
        // Protected rows need the admin password; a wrong one leaves them hidden.
        click(R.id.tvTitlejiaozhun);
        input("1234");
        assertEquals(string(R.string.mimacuowu), toast());
        assertEquals(View.GONE, view(R.id.viewjiaozhunxinxi).getVisibility());

        click(R.id.tvTitlejiaozhun);
        input("4321");
        assertEquals(View.VISIBLE, view(R.id.viewjiaozhunxinxi).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.lyneiburuanjianbanben).getVisibility());

        // Writes 0x2000 to register 1 first, so restoring the defaults shows up as a change back
        // to 0x2710.
        SimulatedBms.find(MAC).request(CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0000", "000100012000"));
        click(R.id.tvTitlehuifumoren);
        assertEquals("2710", register(0x01));
        assertEquals(string(R.string.caozuochenggong), toast());

        click(R.id.tvTitleqingchulishi);
        // After clearing, the history read answers "0000".
        assertEquals("0000", battery(CreateCtrDataHelper.HISTORY_CMD, ""));

        // Cleared so that the success toast checked next can only come from this action.
        ShadowToast.reset();
        click(R.id.tvTitlejinruoeiwang);
        assertEquals(string(R.string.caozuochenggong), toast());

        click(R.id.tvTitlebmsxinxixieru);
        // An empty BMS name is refused with a toast.
        input("");
        assertEquals(string(R.string.bmsxinxiweikong), toast());
        // Register 1 is set to 0x2000 again, so the reread after the name write shows 81920 and
        // not the old value.
        SimulatedBms.find(MAC).request(CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0000", "000100012000"));
        click(R.id.tvTitlebmsxinxixieru);
        input("BMS-NEW");
        assertEquals("0107424D532D4E4557", battery("0004", ""));
        assertEquals("81920", text(R.id.edviewpack2)); // the parameters are read again

        click(R.id.tvTitlewangluoxinxixieru);
        input("Lab-2");
        assertEquals("Lab-2", text(R.id.tvwangluoInfo));

        click(R.id.tvTitlepackxinxixiugai);
        input("PK");
        // The PACK name is written to 0005 and read back from the battery.
        assertEquals("02504B", battery("0005", ""));

        click(R.id.tvTitleguanjixiumian);
        // Shutdown asks for confirmation first; its effect is read from the 0A03 answer at
        // characters 10 to 12.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        settle();
        assertEquals("46", battery("0A03", "0101").substring(10, 12));

        click(R.id.tvTitleceshimoshi);
        // Test mode also asks for confirmation; its effect is the next byte of the same answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        settle();
        assertEquals("87", battery("0A03", "0101").substring(12, 14));
    }

    @Test
    public void deviceInfoTabShowsTheBatteryAndWritesItsSettings() {
        open(0);
        click(R.id.llshebeixinxi);
        assertEquals("BMS-SIM-01", text(R.id.tvbmsxinxi));
        assertEquals("PACK-48V100AH", text(R.id.tvpackxinxi));
        assertEquals("CAN Pylon", text(R.id.tvCanInfo));
        // The battery clock is shown as year-month-day hours:minutes.
        assertTrue(text(R.id.tvbmsTime).matches("20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // Sets 0007 to an early time so calibration visibly moves it; afterwards the stored hex
        // sorts above "18".
        SimulatedBms.find(MAC).request(CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0007", "010101000000"));
        click(R.id.tvJiaozhun);
        assertTrue(battery("0007", "").compareTo("18") > 0);
        assertEquals(string(R.string.caozuochenggong), toast());

        click(R.id.llcunchujiange);
        // 30 minutes is written as 0x1E = 30, and the label gains "min".
        input("30");
        assertEquals("1E", battery("0008", ""));
        assertEquals("30min", text(R.id.tvCunchujiange));
        click(R.id.llcunchujiange);
        // 300 is refused: the dialog stays open and 0008 keeps 0x1E.
        input("300");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1E", battery("0008", ""));

        ShadowToast.reset();
        click(R.id.llcunchujiange);
        input("30");
        // Entering the value the battery already holds shows no toast at all.
        assertNull(toast());

        click(R.id.llcunchukaishi);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2025, 2, 5);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(8);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(7);
        // DatePicker months start at zero, so 2 is March. 2025-03-05 08:07 is stored as
        // 190305080700, with the year as 0x19 = 25.
        picker.findViewById(R.id.confirm_btn).performClick();
        settle();
        assertEquals("190305080700", battery("0009", ""));
        assertEquals("2025-03-05 08:07:00", text(R.id.tvcunchukaishi));

        click(R.id.llCan);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lvMenu);
        // Item 0 is the unknown protocol; picking item 2 writes index 2 into 000D as "00020000".
        assertEquals(string(R.string.weizhixieyi), menu.getAdapter().getItem(0));
        assertEquals("CAN Growatt", menu.getAdapter().getItem(2));
        menu.performItemClick(null, 2, 2);
        settle();
        assertEquals("00020000", battery("000D", ""));
        assertEquals("CAN Growatt", text(R.id.tvCanInfo));
        ShadowToast.reset();
        idle(15000); // the answered write and read-back end their sends: no timeout follows
        assertNull(toast());

        click(R.id.llTongYong);
        // Picks up the screen that the click started.
        TongYongInfoActivity page = next(activity, TongYongInfoActivity.class);
        assertEquals(BaseVolume.getVersion(page), ((TextView) page.findViewById(R.id.tvVersion)).getText().toString());
        page.findViewById(R.id.llShouce).performClick();
        assertEquals(ShebeishouceActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rentalBatteryLeadsToItsLeaseEndTimeWithoutReminderFarFromTheEnd() {
        open(0);
        // Both rental flags are set from the lease data, and the end time is filled in.
        assertTrue(activity.getIszulingdevice());
        assertTrue(activity.getZuling());
        assertTrue(activity.getLeanceendtime().matches("20\\d\\d-\\d\\d?-\\d\\d? \\d\\d:\\d\\d:\\d\\d"));
        // The end is far away, so no reminder appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LeaseDialog);

        String end = activity.getLeanceendtime();
        // Blanking the cached end makes the device-info tab fetch the lease again, and the shown
        // end must match the one read at open.
        activity.setLeanceendtime("");
        click(R.id.llshebeixinxi); // the tab reads the lease itself after 0007…000D
        assertEquals(View.VISIBLE, view(R.id.llZuLing).getVisibility());
        assertEquals(end, text(R.id.tvleasetime));
        assertEquals("01", battery("000F", ""));
    }

    @Test
    public void deviceInfoTabOverTheCloudShowsTheCloudFirmwareVersion() {
        CloudStandIn.reset();
        LoginBusiness.logout();
        ActivityController<MyLoginActivity> login = Robolectric.buildActivity(MyLoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.edPhone)).setText(CloudStandIn.DEMO_ACCOUNT);
        ((EditText) login.get().findViewById(R.id.edPwd)).setText("demo1234");
        login.get().findViewById(R.id.btnLogin).performClick();
        settle(100);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle(100);
        controller = Robolectric.buildActivity(SinglePackInfoActivity.class, new Intent().putExtra("devID", "sim-iot-0001")
                .putExtra("devN", "BMS-SIM-01").putExtra("ctrTypeBLE", false).putExtra("page", 4)).setup();
        activity = controller.get();
        settle(100);
        assertEquals(SimulatedBms.FIRST_FIRMWARE, text(R.id.tvgujianbanben));
        assertEquals("PACK-48V100AH", text(R.id.tvpackxinxi));
        // These two controllers are destroyed here because tearDown only handles controller.
        home.pause().stop().destroy();
        login.pause().stop().destroy();
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void everyRegisterKeepsItsValueThroughDisplayAndSaveAndEditsConvertBack() {
        SimulatedBms bms = SimulatedBms.find(MAC);
        // Write frames carry address, count and value: register 5 gets 0x24 and register 8 gets
        // 0x14 before the screen opens.
        bms.request(CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0000", "000500010024"));
        bms.request(CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0000", "000800010014"));
        open(3);
        // 0x24 = 36 is shown as 360.
        assertEquals("360", text(R.id.edviewdianyadianliu1));
        assertEquals("-10.0", text(R.id.edviewdianxingaodiwen10));
        assertEquals("3.65", text(R.id.edviewdantiguochongfang2));
        assertEquals("1000", text(R.id.edviewxiumianxinxi3));
        // Snapshot of 0x4B registers from address 0, taken to compare after a save that changes
        // nothing.
        String before = battery("0000", "0000004B");

        click(R.id.tvCanshubaocun);
        input("bms12580");
        // Saving unchanged fields writes every register back as it was.
        assertEquals(before, battery("0000", "0000004B"));

        ((EditText) view(R.id.edviewdianyadianliu1)).setText("365");
        ((EditText) view(R.id.edviewdantiguochongfang2)).setText("3.6");
        ((EditText) view(R.id.edviewdianxingaodiwen10)).setText("-12.5");
        ((EditText) view(R.id.edviewxiumianxinxi3)).setText("510");
        click(R.id.tvCanshubaocun);
        // 365 converts back to 0x24 = 36, the same as 360, so register 5 keeps its value.
        assertEquals("0024", register(0x05));
        // 3.6 is stored as 0x0E10 = 3600.
        assertEquals("0E10", register(0x1C));
        // -12.5 is stored as 0x0A2D, and the reread shows -12.5 again.
        assertEquals("0A2D", register(0x3D));
        assertEquals("0014", register(0x0E));
        assertEquals("-12.5", text(R.id.edviewdianxingaodiwen10));
    }

    @Test
    public void passwordsGuardSavingAndProtectedWrites() {
        open(3);
        click(R.id.tvCanshubaocun);
        // An empty password is refused with a toast while the dialog stays open; cancel then
        // closes it.
        Dialog password = input("");
        assertEquals(string(R.string.bmsxinxiweikong), toast());
        assertTrue(password.isShowing());
        password.findViewById(R.id.cancel_btn).performClick();
        assertFalse(password.isShowing());

        SimulatedBms.find(MAC).request(CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0000", "000100012000"));
        click(R.id.tvTitlehuifumoren);
        // 4320 is refused and register 1 keeps 0x2000; 4321 restores 0x2710.
        input("4320");
        assertEquals(string(R.string.mimacuowu), toast());
        assertEquals("2000", register(0x01));
        click(R.id.tvTitlehuifumoren);
        input("4321");
        assertEquals("2710", register(0x01));
    }

    /** Opens a fresh screen of a rental battery and gives it a lease end; returns the reminder shown, if any. */
    LeaseDialog leaseEndingIn(long millis) {
        if (controller != null) controller.pause().stop().destroy();
        open(0);
        // The latest dialog before the change, so an older reminder is not taken for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        // Hands the screen an end time the given number of milliseconds from now, formatted as the
        // screen expects.
        activity.changetime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                .format(new java.util.Date(System.currentTimeMillis() + millis)));
        Dialog shown = ShadowDialog.getLatestDialog();
        // null unless a new LeaseDialog appeared and is showing.
        return shown != before && shown instanceof LeaseDialog && shown.isShowing() ? (LeaseDialog) shown : null;
    }

    /** Closes the reminder and tells whether another one comes within the given hours. */
    static boolean remindsAgainWithin(LeaseDialog dialog, int hours) {
        dialog.findViewById(R.id.btn_ok).performClick();
        // Passes the hours, in milliseconds, to AppFlows.idle so any timed reminder can come due.
        idle(hours * 3600000L);
        Dialog latest = ShadowDialog.getLatestDialog();
        // A different dialog that is showing counts as a new reminder.
        return latest != dialog && latest.isShowing();
    }

    @Test
    public void leaseRemindersFollowTheBandsAroundTheEnd() {
        long hour = 3600000L, day = 24 * hour;
        // Four days before the end, no reminder is shown.
        assertNull(leaseEndingIn(4 * day));

        // Partial days round up: 2.5 days shows 3, 1.5 days shows 2, and 12 hours shows 1. A
        // second reminder comes within 4 hours.
        LeaseDialog threeDays = leaseEndingIn(2 * day + 12 * hour);
        assertEquals("3", threeDays.tvleaseday.getText().toString());
        assertEquals(View.VISIBLE, threeDays.ly_leasetoployout1.getVisibility());
        assertTrue(remindsAgainWithin(threeDays, 4));
        assertEquals("2", leaseEndingIn(day + 12 * hour).tvleaseday.getText().toString());
        assertEquals("1", leaseEndingIn(12 * hour).tvleaseday.getText().toString());

        // One day past the end, the expired text is shown. No reminder follows within the first
        // hour, but one comes within the next two.
        LeaseDialog expired = leaseEndingIn(-day);
        assertEquals(string(R.string.yidaoqiqingxufei), expired.tvleasemonth.getText().toString());
        assertFalse(remindsAgainWithin(expired, 1));
        assertTrue(remindsAgainWithin((LeaseDialog) ShadowDialog.getLatestDialog(), 2));

        // Five days past the end, the second expired text is shown, and no reminder follows within
        // 24 hours.
        LeaseDialog longExpired = leaseEndingIn(-5 * day);
        assertEquals(string(R.string.yidaoqiqingxufei2), longExpired.tvleasemonth.getText().toString());
        assertFalse(remindsAgainWithin(longExpired, 24));
    }
}
