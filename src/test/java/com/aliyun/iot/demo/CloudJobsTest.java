/*
 * Robolectric tests of the cloud device jobs, each run the way a user does from the log-in screen.
 * A test signs in through MyLoginActivity, opens the MainActivity it starts, and works on that
 * screen's device list. Results are checked both in the UI and by querying CloudStandIn directly
 * as a given account. Cloud state is changed through bind, setOnline and VendorServer's firmware
 * list to trigger pushes, reorders, shares, OTA upgrades and logouts. Every activity opened
 * through open is recorded, so tearDown destroys them all before stopping VendorServer.
 */
package com.aliyun.iot.demo;

import static com.aliyun.iot.demo.AppFlows.layOut;
import static com.aliyun.iot.demo.AppFlows.resetCloud;
import static com.aliyun.iot.demo.AppFlows.restartVendorServer;
import static com.aliyun.iot.demo.AppFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ObreDex.OTALogActivity;
import ObreDex.SinglePackInfoActivity;
import alterio.ShareDeviceActivity;
import alterio.accountInfo.MyLoginActivity;
import alterio.myView.AreaDownloadFirmwareWindow;
import alterio.myView.AreanotitalWindow;
import alterio.zxing.CaptureActivity;
import standin.CloudStandIn;
import standin.SimulatedBms;
import standin.VendorServer;

/** The cloud device jobs, each from the log-in screen as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    private static final String DEMO = CloudStandIn.DEMO_ACCOUNT, IOT1 = "sim-iot-0001", IOT2 = "sim-iot-0002";
    private Application app;
    /**
     * Controllers of every activity this test opened, in opening order, destroyed one by one in
     * tearDown.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();
    private MainActivity home;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        resetCloud();
        restartVendorServer();
        // The camera is granted by default, and scanChecksPermissionPrefixAndCode denies it
        // explicitly to reach the refusal path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        VendorServer.stop();
    }

    /**
     * setup() runs the activity through create, start and resume before the controller is
     * recorded, so a failing setup is never torn down.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private Intent nextStarted(Class<?> type) throws InterruptedException {
        // The poll watches starts made anywhere in the application, not only those of one
        // activity. getNextStartedActivity removes the intent, so each call consumes exactly one
        // start and then checks its target class.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 300, 100);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Logs in with the demo account on the login screen, opens the home screen it starts and waits for the list. */
    private RecyclerView signInAndOpenHome() throws InterruptedException {
        MyLoginActivity login = open(MyLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edPhone)).setText(DEMO);
        ((EditText) login.findViewById(R.id.edPwd)).setText("demo1234");
        login.findViewById(R.id.btnLogin).performClick();
        // Each sign-in opens a fresh MainActivity and overwrites home, so later taps act on the
        // latest home screen.
        home = open(MainActivity.class, nextStarted(MainActivity.class));
        RecyclerView list = home.findViewById(R.id.my_vdevice_panel);
        // The wait ends at the first listed device, so a second device may still be loading when
        // this returns.
        waitFor(() -> list.getAdapter().getItemCount() > 0, 300, 100);
        return list;
    }

    private static View item(RecyclerView list, int position) {
        layOut(list);
        // layOut must run first, because findViewHolderForAdapterPosition returns null for
        // positions that are not laid out, which would throw here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.tvDevName)).getText().toString();
    }

    private static void menu(RecyclerView list, int position, int menuItem) {
        // tvDevEdit opens the row's menu dialog, and menuItem is the id of the entry clicked in
        // it.
        item(list, position).findViewById(R.id.tvDevEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(menuItem).performClick();
    }

    private static JSONObject cloud(String account, String path, Map<String, Object> params) {
        // The request bypasses the app and is handled by CloudStandIn as the given account. A code
        // other than 200 fails with the localized message, and the data is assumed to be a
        // JSONObject.
        IoTResponse r = CloudStandIn.get().handle(account, new IoTRequestBuilder().setPath(path).setParams(params).build());
        assertEquals(r.getLocalizedMsg(), 200, r.getCode());
        return (JSONObject) r.getData();
    }

    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        // The arguments alternate key and value, so params("iotId", IOT1) gives {iotId=IOT1}. An
        // odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    private void addFirmware(String version, String code) {
        // The entry is appended to VendorServer's live firmware array, so it is offered from the
        // next lookup onward. Only the version and code vary between calls.
        JsonObject f = new JsonObject();
        f.addProperty("code", code);
        f.addProperty("hardwareVersion", "H1.0");
        f.addProperty("version1", version);
        f.addProperty("fileSize", 524288);
        f.addProperty("remarks", "faster balancing");
        f.addProperty("url", "https://firmware.example/bms/" + version + ".bin");
        VendorServer.data().getAsJsonArray("firmware").add(f);
    }

    /** Leaves an upgrade unfinished in the cloud (the battery drops out and comes back), then taps the device. */
    private Dialog tapAfterUnfinishedUpgrade(String code) throws InterruptedException {
        addFirmware("S1.2.0", "1000120");
        // The upgrade is started directly in the cloud with the given code, which may be empty, to
        // build the unfinished state without going through the UI.
        cloud(DEMO, "/living/ota/upgrade", params("iotId", IOT1, "version", "S1.2.0", "code", code));
        CloudStandIn.get().setOnline(IOT1, false);
        // The battery stays offline until the cloud progress reports otaState 2, and only then
        // comes back. Signing in afterwards makes the tap find that stored state.
        waitFor(() -> cloud(DEMO, "/living/ota/progress/get", params("iotId", IOT1)).optInt("otaState") == 2, 300, 100);
        CloudStandIn.get().setOnline(IOT1, true);
        RecyclerView list = signInAndOpenHome();
        item(list, 0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AreanotitalWindow, 300, 100);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listShowsAccountDevicesAndRefreshReloadsThem() throws Exception {
        RecyclerView list = signInAndOpenHome();
        assertEquals("BMS-SIM-01", name(list, 0));
        // The first row also shows the cloud_online state string, not only the name.
        assertEquals(app.getString(R.string.cloud_online), ((TextView) item(list, 0).findViewById(R.id.tvDevState)).getText().toString());

        // A device bound after sign-in appears only after tvRefresh, which is why the count is
        // polled only once the click has been made.
        CloudStandIn.get().bind(DEMO, IOT2, 1);
        home.findViewById(R.id.tvRefresh).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2, 300, 100);
    }

    @Test
    public void dragReordersAndOrderIsKeptAfterReload() throws Exception {
        CloudStandIn.get().bind(DEMO, IOT2, 1);
        RecyclerView list = signInAndOpenHome();
        waitFor(() -> list.getAdapter().getItemCount() == 2, 300, 100);
        // The drag callback is a private field of HomeFragment, read from the Companion's instance
        // by reflection. item(list, 0) lays the list out so both holders exist. onMove followed by
        // clearView mimics a finished drag, and the new order must survive a fresh sign-in.
        java.lang.reflect.Field f = alterio.HomeFragment.class.getDeclaredField("wifiItemTouchCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) f.get(alterio.HomeFragment.Companion.getInstance());
        item(list, 0);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0), second = list.findViewHolderForAdapterPosition(1);
        drag.onMove(list, first, second);
        drag.clearView(list, first);
        waitFor(() -> "BMS-SIM-02".equals(name(list, 0)), 300, 100);

        RecyclerView again = signInAndOpenHome();
        waitFor(() -> again.getAdapter().getItemCount() == 2, 300, 100);
        assertEquals("BMS-SIM-02", name(again, 0));
    }

    @Test
    public void renameChecksEmptyAndSameNameThenRenames() throws Exception {
        RecyclerView list = signInAndOpenHome();
        menu(list, 0, R.id.tvMenuRename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.areaName)).setText("");
        // An empty name is rejected with the xin_mingcheng toast.
        confirm(rename);
        waitFor(() -> app.getString(R.string.xin_mingcheng).equals(ShadowToast.getTextOfLatestToast()), 300, 100);

        // Clearing toasts first lets the null check prove that confirming an unchanged name
        // produced none. The sleep and the looper idle give any background reply time to post one.
        ShadowToast.reset();
        menu(list, 0, R.id.tvMenuRename);
        confirm(ShadowDialog.getLatestDialog()); // the same name: nothing is sent
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        menu(list, 0, R.id.tvMenuRename);
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.areaName)).setText("Garage");
        confirm(rename);
        // A valid new name is sent and shown in the row once the cloud answers.
        waitFor(() -> "Garage".equals(name(list, 0)), 300, 100);
    }

    @Test
    public void shareShowsCodeAsQrImage() throws Exception {
        RecyclerView list = signInAndOpenHome();
        menu(list, 0, R.id.tvMenuShare);
        ShareDeviceActivity share = open(ShareDeviceActivity.class, nextStarted(ShareDeviceActivity.class));
        // The share code must start with THING_SHARE. The QR image is read back into ARGB pixels
        // and decoded with zxing's QRCodeReader, and the decoded text must equal the code shown
        // beside it.
        String code = ((TextView) share.findViewById(R.id.tvShareCode)).getText().toString();
        assertTrue(code, code.startsWith("THING_SHARE"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imgShareQR)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void unbindAfterConfirmationLeavesEmptyList() throws Exception {
        RecyclerView list = signInAndOpenHome();
        menu(list, 0, R.id.tvMenuUnbind);
        confirm(ShadowDialog.getLatestDialog());
        // Unbinding shows llNoDev, empties the adapter, and leaves no binding for the demo account
        // in the cloud either.
        waitFor(() -> home.findViewById(R.id.llNoDev).getVisibility() == View.VISIBLE, 300, 100);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, cloud(DEMO, "/uc/listBindingByAccount", params()).getJSONArray("data").length());
    }

    @Test
    public void onlineStateFollowsPushAndOfflineTapShowsToast() throws Exception {
        RecyclerView list = signInAndOpenHome();
        // Taking the device offline in the cloud reaches the row as a pushed cloud_offline state.
        // A tap then toasts shebeiyilixian and starts nothing.
        CloudStandIn.get().setOnline(IOT1, false);
        waitFor(() -> app.getString(R.string.cloud_offline).equals(((TextView) item(list, 0).findViewById(R.id.tvDevState)).getText().toString()), 300, 100);
        item(list, 0).performClick();
        assertEquals(app.getString(R.string.shebeiyilixian), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void scannedShareCodeBindsDevice() throws Exception {
        // The owner account binds IOT2 and creates a share key for it with an empty scene list.
        // This key is what the scanner will read.
        SimulatedBms.find(IOT2).provisioned = true;
        CloudStandIn.get().bind("owner@bms.test", IOT2, 1);
        String qrKey = cloud("owner@bms.test", "/uc/generateShareQrCode", params("iotIdList", java.util.List.of(IOT2), "sceneIdList", new ArrayList<>())).getString("qrKey");
        RecyclerView list = signInAndOpenHome();
        home.findViewById(R.id.imgScanQR).performClick();
        CaptureActivity scanner = open(CaptureActivity.class, nextStarted(CaptureActivity.class));
        // The scanner's private camera field gives the preview size, and the QR is encoded at
        // exactly that size so each module lands on whole pixels.
        java.lang.reflect.Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode(qrKey, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: luminance first
        // The luminance plane is written with dark modules as 0 and light ones as 255, while the
        // chroma bytes stay zero. For a 640 by 480 preview the frame is 640 * 480 * 3 / 2 = 460800
        // bytes.
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        // Feeding one frame through the preview callback must decode the key, finish the scanner,
        // add the device and toast saomatianjia.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        waitFor(() -> list.getAdapter().getItemCount() == 2, 300, 100);
        assertEquals(app.getString(R.string.saomatianjia), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownerUnbindRemovesSharedDeviceByPush() throws Exception {
        // The owner binds IOT2 with 1 and the demo account with 0, so the demo user holds a share
        // of the owner's device.
        CloudStandIn.get().bind("owner@bms.test", IOT2, 1);
        CloudStandIn.get().bind(DEMO, IOT2, 0);
        RecyclerView list = signInAndOpenHome();
        waitFor(() -> list.getAdapter().getItemCount() == 2, 300, 100);
        cloud("owner@bms.test", "/uc/unbindAccountAndDev", params("iotId", IOT2));
        // The count is checked without waiting, so the removal must reach the list during the
        // owner's unbind call.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("BMS-SIM-01", name(list, 0));
    }

    @Test
    public void scanChecksPermissionPrefixAndCode() throws Exception {
        signInAndOpenHome();
        // With the camera denied, tapping the scan icon toasts quanxian and starts nothing.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.imgScanQR).performClick();
        assertEquals(app.getString(R.string.quanxian), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.imgScanQR).performClick();
        // SCAN_QR broadcasts to the app's own package carry the scanned text in the "scan" extra.
        // Text without the THING_SHARE prefix is refused locally with wuxiao_erweima.
        app.sendBroadcast(new Intent("SCAN_QR").setPackage(app.getPackageName()).putExtra("scan", "https://not-a-share"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wuxiao_erweima), ShadowToast.getTextOfLatestToast());

        app.sendBroadcast(new Intent("SCAN_QR").setPackage(app.getPackageName()).putExtra("scan", "THING_SHARE0000UNKNOWN"));
        // A code with the right prefix goes to the cloud, and the toast is the cloud's code 400
        // followed by its message.
        waitFor(() -> "400invalid share code".equals(ShadowToast.getTextOfLatestToast()), 300, 100);
    }

    @Test
    public void tapOpensDeviceWhenFirmwareIsCurrent() throws Exception {
        RecyclerView list = signInAndOpenHome();
        item(list, 0).performClick();
        assertEquals(IOT1, nextStarted(SinglePackInfoActivity.class).getStringExtra("devID"));

        // the device tapped opens, though the list is reordered before the cloud answers
        CloudStandIn.get().bind(DEMO, IOT2, 1);
        // The second device must be online, or the tap would stop at the offline toast instead of
        // reaching the cloud.
        CloudStandIn.get().setOnline(IOT2, true);
        home.findViewById(R.id.tvRefresh).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2, 300, 100);
        // Row 1 is tapped and the rows are swapped before the cloud replies. The started screen
        // must still carry IOT2, the device that was tapped, not whichever device now sits at
        // position 1.
        item(list, 1).performClick();
        java.lang.reflect.Field f = alterio.HomeFragment.class.getDeclaredField("wifiItemTouchCallback");
        f.setAccessible(true);
        ((ItemTouchHelper.Callback) f.get(alterio.HomeFragment.Companion.getInstance()))
                .onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals(IOT2, nextStarted(SinglePackInfoActivity.class).getStringExtra("devID"));
    }

    @Test
    public void newFirmwarePromptUpgradesThroughCloudOrOpensDevice() throws Exception {
        // Once newer firmware is listed, the tap offers an upgrade in AreanotitalWindow, and
        // cancelling it opens the device screen as usual.
        addFirmware("S1.2.0", "1000120");
        RecyclerView list = signInAndOpenHome();
        item(list, 0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AreanotitalWindow, 300, 100);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertEquals(IOT1, nextStarted(SinglePackInfoActivity.class).getStringExtra("devID"));

        item(list, 0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AreanotitalWindow, 300, 100);
        // Confirming the offer opens AreaDownloadFirmwareWindow, and confirming that starts
        // OTALogActivity.
        confirm(ShadowDialog.getLatestDialog());
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof AreaDownloadFirmwareWindow);
        confirm(download);
        OTALogActivity ota = open(OTALogActivity.class, nextStarted(OTALogActivity.class));
        TextView log = ota.findViewById(R.id.tvOtaLog);
        // The poll waits until the cloud property otaState is 1, so the next tap arrives while the
        // upgrade is running.
        waitFor(() -> cloud(DEMO, "/thing/properties/get", params("iotId", IOT1)).optJSONObject("otaState").optInt("value") == 1, 300, 100);
        item(list, 0).performClick(); // while upgrading
        waitFor(() -> app.getString(R.string.shengjizhong).equals(ShadowToast.getTextOfLatestToast()), 300, 100);

        // The log must reach cloud_ota_done for S1.2.0 and also contain a 40% progress line. After
        // that both the screen and the cloud report the new version.
        waitFor(() -> log.getText().toString().contains(app.getString(R.string.cloud_ota_done, "S1.2.0")), 300, 100);
        assertTrue(log.getText().toString().contains("40%"));
        assertEquals("S1.2.0", ((TextView) ota.findViewById(R.id.tvOtaVersion)).getText().toString());
        assertEquals("S1.2.0", cloud(DEMO, "/thing/info/get", params("iotId", IOT1)).getString("firmwareVersion"));

        item(list, 0).performClick(); // the battery now runs the offered firmware: no offer
        assertEquals(IOT1, nextStarted(SinglePackInfoActivity.class).getStringExtra("devID"));
    }

    @Test
    public void unfinishedUpgradeResumesWithStoredCode() throws Exception {
        // An upgrade stored with code 1000120 asks with the shengjiweiwancheng title. Confirming
        // it goes straight to the download window, and the OTA screen receives that code in its
        // DataBean.
        Dialog ask = tapAfterUnfinishedUpgrade("1000120");
        assertEquals(app.getString(R.string.shengjiweiwancheng), ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        confirm(ask);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AreaDownloadFirmwareWindow, 300, 100);
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("1000120", ((alterio.data.ResultFirmwareInfo.DataBean) nextStarted(OTALogActivity.class).getSerializableExtra("jsonFirmwareInfo")).code);
    }

    @Test
    public void unfinishedUpgradeWithoutCodeAsksForSevenDigits() throws Exception {
        // With no stored code the dialog asks for one. Six digits are refused with a toast, while
        // seven are accepted and matched to the S1.2.0 entry named in the download message.
        Dialog ask = tapAfterUnfinishedUpgrade("");
        ((EditText) ask.findViewById(R.id.areaName)).setText("100012");
        confirm(ask);
        assertEquals("请输入7位固件码", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.areaName)).setText("1000120");
        confirm(ask);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AreaDownloadFirmwareWindow, 300, 100);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertTrue(msg.getText().toString().contains("S1.2.0"));
    }

    @Test
    public void authFailureLogsOutToLoginScreen() throws Exception {
        signInAndOpenHome();
        LoginBusiness.logout(); // the session ends
        // After logout the next cloud call by refresh fails authorisation. That sends the user to
        // MyLoginActivity with FLAG_ACTIVITY_CLEAR_TASK and finishes home.
        home.findViewById(R.id.tvRefresh).performClick();
        Intent login = nextStarted(MyLoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        assertNotNull(login);
    }
}
