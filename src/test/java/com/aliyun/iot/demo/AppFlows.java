package com.aliyun.iot.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import ObreDex.SelectCtrTypeActivity;
import ObreDex.data.FirstDataAnalysisHelper;
import alterio.bleTool.ClientManager;
import standin.CloudStandIn;
import standin.SimulatedBms;
import standin.VendorServer;

/** The steps the tests share: resetting the stand-ins, running the main looper and opening the screens the app starts. */
final class AppFlows {
    /** The screen that next() opened last, to close it as the system does. */
    static ActivityController<?> opened;

    /** Puts the simulated batteries and the cloud back in their first state, signed out. */
    static void resetCloud() {
        SimulatedBms.reset();
        CloudStandIn.reset();
        LoginBusiness.logout();
    }

    /** Drops the Bluetooth client and the parsed device data, so that each test connects afresh. */
    static void resetBluetooth() throws Exception {
        java.lang.reflect.Field client = ClientManager.class.getDeclaredField("mClient");
        client.setAccessible(true);
        client.set(null, null);
        for (String name : new String[]{"deviceWorkInfoHashMap", "receiveBufferHashMap"}) {
            java.lang.reflect.Field map = FirstDataAnalysisHelper.class.getDeclaredField(name);
            map.setAccessible(true);
            ((HashMap<?, ?>) map.get(FirstDataAnalysisHelper.instance)).clear();
        }
    }

    /** Starts the vendor backend afresh, with its data file's content. */
    static void restartVendorServer() {
        VendorServer.stop();
        VendorServer.start();
    }

    /** Runs the main looper over the next ms of its clock. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper stepMs of its clock at a time (0: only what is due), pausing 20 ms for the stand-ins'
     * threads, until condition holds or rounds run out; asserts that it holds.
     */
    static void waitFor(BooleanSupplier condition, int rounds, long stepMs) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            idle(stepMs);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits as above, 300 rounds of only what is due, then runs once more what has become due. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 300, 0);
        idle(0);
    }

    /**
     * Runs the main looper 20 ms of its clock (layout passes too) before each look at condition, pausing 20 ms
     * between, up to 250 times; fails if it never holds.
     */
    static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle(20);
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail();
    }

    /** Opens the screen that from started last, as the system does, once it is of the given type; keeps it in opened. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened = controller;
        return controller.get();
    }

    /** Measures and lays out a list on a 1080×1920 screen, so that its rows exist. */
    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Saves the demo account as an earlier login with auto-login does. */
    static void saveDemoLogin() {
        DemoApplication app = DemoApplication.getInstance();
        app.saveBooleanBySharedPreferences("SHARED_AUTO_LOGIN", true);
        app.saveValueBySharedPreferences("SHARED_USER_PHONE", CloudStandIn.DEMO_ACCOUNT);
        app.saveSecretBySharedPreferences("SHARED_USER_PWD", "demo1234");
    }

    /** From the app's start with the demo account saved: Wi-Fi → the device list, once it lists a battery; stepMs as in waitFor. */
    static MainActivity signedInDeviceList(long stepMs) throws InterruptedException {
        saveDemoLogin();
        SelectCtrTypeActivity select = Robolectric.buildActivity(SelectCtrTypeActivity.class).setup().get();
        select.findViewById(R.id.llWifi).performClick();
        waitFor(() -> shadowOf(select).peekNextStartedActivity() != null, 250, stepMs);
        MainActivity main = next(select, MainActivity.class);
        RecyclerView devices = main.findViewById(R.id.my_vdevice_panel);
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() > 0, 250, stepMs);
        return main;
    }
}
