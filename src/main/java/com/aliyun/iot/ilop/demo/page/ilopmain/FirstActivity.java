/*
 * Serves as an entry screen. On each resume it picks the permission list for the running Android
 * version and checks it with the PermissionsChecker created in onCreate. It then either opens
 * PermissionsActivity for a result or moves on to SelectCtrTypeActivity. A denial closes the
 * screen, and the onward step runs once per instance before finishing it. A separate check counts
 * whole days from a fixed instant.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import ObreDex.SelectCtrTypeActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.tencent.bugly.crashreport.CrashReport;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import alterio.BaseActivity;

public class FirstActivity extends BaseActivity {
    public PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Matched in onActivityResult to recognise the reply from PermissionsActivity.
     */
    public static final int REQUEST_CODE = 0; // 请求码

    // 所需的全部权限
    @SuppressLint("InlinedApi")
    public static String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_MEDIA_LOCATION,
    };


    public String StartTime = "2021-02-05 00:00:00";
    public boolean isRefuse = false;
    /**
     * Day limit that checkVaild compares the elapsed whole days against.
     */
    public int iUseDays = 50;  /*天*/
    public String string = null;


    //检查是否有效
    private boolean checkVaild() {

        // Returns true while the whole days elapsed since the parsed instant are at most iUseDays,
        // including any time before it, where the difference is zero or negative; a parse failure
        // yields false.
        try {
            DateFormat f2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = f2.parse("2025-05-23 14:07:59");
            long diff = getDatePoor(d1, new Date(System.currentTimeMillis()));
            if (diff <= iUseDays) {
                return true;
            } else {
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns whole days from endDate to nowDate, truncated toward zero: 36 hours gives 129600000
     * / 86400000 = 1, and minus 36 hours gives -1.
     */
    private long getDatePoor(Date endDate, Date nowDate) {

        long diff = nowDate.getTime() - endDate.getTime();
        // 计算差多少天
        long day = diff / (1000 * 60 * 60 * 24);
        // 计算差多少小时
        long hour = diff % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
        // 计算差多少分钟
        long min = diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60);

        return day;
    }


    @Override
    public void onResume() {
        // The list replaces the static field on every resume, so the check below and
        // PermissionsActivity always use the set for the running version.
        super.onResume();
        // 判断Android版本是否低于12
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Below Android 12 the same eight permissions as the field initializer are requested
            // (below Android 10 without ACCESS_MEDIA_LOCATION, the last, which it does not know);
            // from S onward the three Bluetooth permissions are appended.
            requiredPermissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.REQUEST_INSTALL_PACKAGES,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_MEDIA_LOCATION,
            };
            // Arrays.copyOf with length minus one keeps indexes 0 to 6, so ACCESS_MEDIA_LOCATION
            // must stay the last entry for this trim to drop it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                requiredPermissions = Arrays.copyOf(requiredPermissions, requiredPermissions.length - 1);
            }
        } else {
            requiredPermissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.REQUEST_INSTALL_PACKAGES,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_MEDIA_LOCATION,

                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        }

        //缺少权限时, 进入权限配置页面
        if (mPermissionsChecker.lacksPermissions(requiredPermissions)) {
            // The reply arrives in onActivityResult, which decides between closing and moving on.
            startPermissionsActivity();
        } else {
            gotoLoginActivity();
        }
    }

    public boolean isCheckLogin = false;

    private void gotoLoginActivity() {
        // After a grant, both onActivityResult and the following onResume can reach this method;
        // the flag lets only the first call start SelectCtrTypeActivity.
        if (isCheckLogin)
            return;
        isCheckLogin = true;

        Intent intent = new Intent(mContext, SelectCtrTypeActivity.class);//选择控制器类型
        this.startActivity(intent);
        // Finishing takes this screen off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void startPermissionsActivity() {
        // Sends the array just chosen in onResume, so Bluetooth entries are requested only on S
        // and later.
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, requiredPermissions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拒绝时, 关闭页面, 缺少主要权限, 无法运行
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            // Only a denial for REQUEST_CODE closes the screen; any other request code or result,
            // such as a grant, goes on to gotoLoginActivity.
            finish();
        } else {
            gotoLoginActivity();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The checker has to exist before onResume, which runs after onCreate and calls
        // lacksPermissions on it.
        super.onCreate(savedInstanceState);


        // 实例化权限检测器
        mPermissionsChecker = new PermissionsChecker(this);
        /* Bugly SDK初始化
         * 参数1：上下文对象
         * 参数2：注册时申请的AppId
         * 参数3：是否开启调试模式，调试模式下会输出'CrashReport'tag的日志
         */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }

}
