package com.aliyun.iot.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.aliyun.iot.ilop.demo.page.ilopmain.FirstActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ObreDex.SelectCtrTypeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void permissionsHeldOpensConnectionTypeScreen() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(FirstActivity.requiredPermissions);
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_ADVERTISE, android.Manifest.permission.BLUETOOTH_CONNECT);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SelectCtrTypeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    @Test
    public void missingPermissionsAskThenRefusalCloses() {
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity first = controller.get();
        Intent ask = shadowOf(first).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());

        // the permissions screen, started as FirstActivity starts it, refuses
        PermissionsActivity perms = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        perms.onRequestPermissionsResult(0, ask.getStringArrayExtra("extra_permission"),
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(perms.isFinishing());
        assertEquals(1, shadowOf(perms).getResultCode());

        shadowOf(first).receiveResult(ask, shadowOf(perms).getResultCode(), null);
        assertTrue(first.isFinishing());
    }
}
