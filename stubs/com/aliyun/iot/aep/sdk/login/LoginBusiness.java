// Stand-in for the IoT SDK's sign-in service (not rebuilt): an auth code issued by the vendor
// server's login (standin.VendorServer) signs its account in; the cloud stand-in reads the account.
package com.aliyun.iot.aep.sdk.login;

import standin.VendorServer;

public class LoginBusiness {
    private static String account;

    public static synchronized void authCodeLogin(String authCode, ILoginCallback callback) {
        String who = VendorServer.accountForAuthCode(authCode);
        if (who == null) {
            callback.onLoginFailed(401, "invalid auth code");
            return;
        }
        account = who;
        callback.onLoginSuccess();
    }

    public static synchronized boolean isLogin() {
        return account != null;
    }

    /** Without the SDK's own login page, only a session that is still open succeeds. */
    public static void login(ILoginCallback callback) {
        if (isLogin()) callback.onLoginSuccess();
        else callback.onLoginFailed(401, "not logged in");
    }

    public static synchronized void logout() {
        account = null;
    }

    public static synchronized String currentAccount() {
        return account;
    }
}
