// Stand-in for the IoT SDK's thread helper (not served): runs work on the main thread.
package com.aliyun.alink.linksdk.tools;

import android.os.Handler;
import android.os.Looper;

public class ThreadTools {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mainHandler.post(runnable);
    }
}
