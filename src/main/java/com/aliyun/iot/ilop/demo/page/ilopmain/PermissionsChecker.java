package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells whether any of the given runtime permissions is still missing.
 */
public class PermissionsChecker {
    private final Activity mContext;

    public PermissionsChecker(Activity context) {
        mContext = context;
    }

    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED)
                return true;
        }
        return false;
    }
}
