/*
 * Starts VendorServer, opens the app's launcher activity the way the system would, follows the
 * screens it hands off to, and prints the visible text of whichever screen ends up in front. The
 * launcher activity is found through the package manager, and every permission the manifest
 * requests is granted before it is built. Each activity that finishes itself during setup has its
 * next started intent built in turn. The recursive print then walks the final window's view tree
 * depth first.
 */
package com.aliyun.iot.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.VendorServer;

/**
 * The README's start command (not part of the test run): starts the stand-ins, opens the app from
 * the manifest's launcher activity as a user does (permissions granted), follows the screens it
 * opens by itself and prints what the screen in front shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        VendorServer.start();
        Application app = ApplicationProvider.getApplicationContext();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first launcher match, so a manifest declaring no launcher activity
        // makes this throw rather than print anything.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        android.content.pm.PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(pkg.requestedPermissions);

        Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launch.setClassName(app, info.activityInfo.name)).setup().get();
        // The loop continues only while the front screen is finishing, as a splash screen does
        // after starting the next one. The cap of 5 stops a chain of self-finishing screens from
        // looping forever. The break covers a screen that finishes without starting anything.
        for (int i = 0; i < 5 && screen.isFinishing(); i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) break;
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Two seconds of main-looper time let delayed posts of the new screen run, such as a
            // timed hand-off to another activity, before the loop checks isFinishing again.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
        System.out.println("=== screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        System.out.println("=== end of screen");
        VendorServer.stop();
    }

    private static void print(View v) {
        // A hidden view ends the walk for its whole subtree, so text inside a gone container is
        // never printed even if its children are visible.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
