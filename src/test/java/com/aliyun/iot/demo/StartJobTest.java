/*
 * Checks the first screen's permission gate. FirstActivity either opens SelectCtrTypeActivity and
 * finishes when every permission it needs is held, or starts PermissionsActivity and closes itself
 * when that screen returns the refusal code 1. Permissions are granted through Robolectric's
 * shadow application, and Android versions are switched by rewriting Build.VERSION.SDK_INT, which
 * must be restored afterwards.
 */
package com.aliyun.iot.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import androidx.test.core.app.ApplicationProvider;

import com.aliyun.iot.ilop.demo.page.ilopmain.FirstActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ObreDex.SelectCtrTypeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void permissionsHeldOpensConnectionTypeScreen() {
        Application app = ApplicationProvider.getApplicationContext();
        // requiredPermissions alone is not enough at the SDK level the test runs on; the three
        // Bluetooth permissions are granted as well.
        shadowOf(app).grantPermissions(FirstActivity.requiredPermissions);
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_ADVERTISE, android.Manifest.permission.BLUETOOTH_CONNECT);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The started intent is checked instead of a new activity, as Robolectric only records the
        // start.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SelectCtrTypeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    @Test
    public void olderAndroidNeedsOnlyThePermissionsItKnows() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.REQUEST_INSTALL_PACKAGES,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE);
        // SDK_INT is a shared static, so the real value is kept and put back in finally even when
        // an assertion fails.
        int sdk = Build.VERSION.SDK_INT;
        try {
            for (int older : new int[]{28, 30}) { // Android 9 has no media location; 11 no Bluetooth scan/advertise/connect
                // Grants accumulate across the loop, so the run at 28 lacks media location and
                // still passes, while 30 gets it before its run.
                if (older == 30) shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_MEDIA_LOCATION);
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", older);
                // A new activity per level, built after SDK_INT changes, so its check sees the
                // older version.
                FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
                assertEquals(SelectCtrTypeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void missingPermissionsAskThenRefusalCloses() {
        // Nothing granted here, so FirstActivity must ask.
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity first = controller.get();
        Intent ask = shadowOf(first).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());

        // the permissions screen, started as FirstActivity starts it, refuses
        PermissionsActivity perms = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // Request code 0 with a single denied result stands in for the user refusing.
        perms.onRequestPermissionsResult(0, ask.getStringArrayExtra("extra_permission"),
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(perms.isFinishing());
        // Result code 1 is how the permissions screen reports a refusal to its caller.
        assertEquals(1, shadowOf(perms).getResultCode());

        // Handing that result back to FirstActivity must close it too.
        shadowOf(first).receiveResult(ask, shadowOf(perms).getResultCode(), null);
        assertTrue(first.isFinishing());
    }
}
