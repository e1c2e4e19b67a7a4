// Stand-in for the IoT SDK's local-link module (not served): only the application context that
// the SDK keeps once the app has set it up (DemoApplication.onCreate).
package com.aliyun.alink.linksdk.alcs.lpbs.api;

import android.content.Context;

public class AlcsPalSdk {
    public static Context mContext;
}
