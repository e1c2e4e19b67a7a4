// Stand-in for the IoT SDK's mobile push channel (the SDK is not served by any registry): the cloud
// stand-in (standin.CloudStandIn) delivers its pushes here and the app's listener receives them.
// The app registers one listener; a new registration replaces it.
package com.aliyun.alink.linksdk.channel.mobile.api;

public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();
    private volatile IMobileDownstreamListener listener;

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    public void registerDownstreamListener(boolean sticky, IMobileDownstreamListener listener) {
        this.listener = listener;
    }

    /** The cloud side: hands a push (topic, JSON payload) to the app. */
    public void deliver(String method, String data) {
        IMobileDownstreamListener l = listener;
        if (l != null && l.shouldHandle(method)) l.onCommand(method, data);
    }
}
