// Stand-in for the IoT SDK's sign-in callback (the SDK is not served by the registries).
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String msg);
}
