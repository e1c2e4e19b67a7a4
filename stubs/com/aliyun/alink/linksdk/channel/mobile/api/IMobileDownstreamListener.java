// Stand-in for the IoT SDK's push listener type (see MobileChannel).
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileDownstreamListener {
    void onCommand(String method, String data);

    boolean shouldHandle(String method);
}
