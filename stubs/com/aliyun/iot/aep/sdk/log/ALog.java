// Stand-in for the IoT SDK's logger (not served): writes to the Android log.
package com.aliyun.iot.aep.sdk.log;

import android.util.Log;

public class ALog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
