package com.aliyun.iot.demo;

import static com.aliyun.iot.demo.AppFlows.restartVendorServer;
import static com.aliyun.iot.demo.AppFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.demo.DemoApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ObreDex.data.LeaseBean;
import ObreDex.data.ResultDeviceVerInfo;
import alterio.BaseActivity;
import alterio.accountInfo.MyLoginActivity;
import alterio.data.NibianqidataInfo;
import alterio.data.ResultFirmwareInfo;
import alterio.http.HttpHelperByUser;
import standin.VendorServer;

/** HttpHelperByUser's answers that the device screens rest on, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class HttpRulesTest {
    private BaseActivity host;
    private final HttpHelperByUser http = HttpHelperByUser.getInstance();

    /** Records one answer. */
    static class Answer implements HttpHelperByUser.HttpHelperCallBack {
        /**
         * Set by either callback, so a non-null code marks the answer complete whichever path ran.
         * result stays null on error, and error stays null on success.
         */
        Integer code;
        Object result;
        String error;

        @Override
        public void onSuccess(int iCode, Object strResultInfo) {
            code = iCode;
            result = strResultInfo;
        }

        @Override
        public void onError(int iCode, String strErrorInfo) {
            code = iCode;
            error = strErrorInfo;
        }

        /**
         * Returns this, so the wait and the field read can be chained.
         */
        Answer await() throws InterruptedException {
            waitFor(() -> code != null);
            return this;
        }
    }

    @Before
    public void setUp() {
        restartVendorServer();
        // A real activity is built because every helper call takes one as host.
        host = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        VendorServer.stop();
    }

    @Test
    public void firmwareOfferedOnlyWhenNewerAndFoundByCode() throws Exception {
        Answer older = new Answer();
        // Asking from S1.0.0 gives code 1 and offers S1.1.0 under firmware code 1000110.
        http.getnewversion(host, 0, "zh", "H1.0", "S1.0.0", false, older);
        assertEquals(1, (int) older.await().code);
        ResultFirmwareInfo info = (ResultFirmwareInfo) older.result;
        assertEquals("1000110", info.data.code);
        assertEquals("S1.1.0", info.data.version1);

        Answer same = new Answer();
        // Asking from the version already on offer gives code 0 and no offer.
        http.getnewversion(host, 0, "zh", "H1.0", "S1.1.0", false, same);
        assertEquals(0, (int) same.await().code);

        Answer byCode = new Answer();
        // Looking up that firmware code returns its file info, here 262144 bytes.
        http.getFirmwareInfoByValue(host, "1000110", "", "", byCode);
        assertEquals(262144L, ((ResultFirmwareInfo) byCode.await().result).data.fileSize);
        Answer unknown = new Answer();
        http.getFirmwareInfoByValue(host, "9999999", "", "", unknown);
        // An unknown code goes to onError with 1005, so result stays null.
        assertEquals(1005, (int) unknown.await().code);
        assertNull(unknown.result);
    }

    @Test
    public void deviceVersionLeaseAndProtocolCatalogue() throws Exception {
        Answer version = new Answer();
        http.getBMSPACKInfoByDeviceName(host, "BMS-SIM-01", version);
        ResultDeviceVerInfo.DataBean dev = ((ResultDeviceVerInfo) version.await().result).data;
        assertEquals("H1.0", dev.hardwareVersion);
        assertEquals("S1.1.0", dev.internalSoftwareVersion);
        Answer missing = new Answer();
        http.getBMSPACKInfoByDeviceName(host, "NO-SUCH", missing);
        // An unknown device name is answered with 1006.
        assertEquals(1006, (int) missing.await().code);

        Answer lease = new Answer();
        http.GetLease(host, "zh", "BMS-SIM-01", lease);
        LeaseBean leaseBean = (LeaseBean) lease.await().result;
        assertEquals(1, leaseBean.code);
        // The lease bean parses with code 1, and this device has leasing switched off on the
        // server.
        assertFalse(leaseBean.data.isLeaseEnabled);

        Answer protocols = new Answer();
        http.getnibianlistdata(host, "zh", "H1.0", "S1.1.0", protocols);
        NibianqidataInfo catalogue = (NibianqidataInfo) protocols.await().result;
        // The catalogue holds four protocols, and the first one is CAN with number "0001".
        assertEquals(4, catalogue.data.size());
        assertEquals("CAN", catalogue.data.get(0).dType);
        assertEquals("0001", catalogue.data.get(0).number);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        Answer login = new Answer();
        http.loginUser(true, host, "demo@bms.test", "demo1234", login);
        // loginUser's success result is an auth code string, which the SDK then trades for a
        // session.
        String authCode = (String) login.await().result;
        LoginBusiness.authCodeLogin(authCode, new com.aliyun.iot.aep.sdk.login.ILoginCallback() {
            public void onLoginSuccess() {
            }

            public void onLoginFailed(int code, String msg) {
            }
        });
        assertTrue(LoginBusiness.isLogin());

        Answer logout = new Answer();
        http.logoutUser(host, logout);
        assertEquals(1, (int) logout.await().code);
        assertFalse(LoginBusiness.isLogin());
        // Logging out also makes the server forget the auth code, not just the local session.
        assertNull(VendorServer.accountForAuthCode(authCode));
    }

    @Test
    public void refusedOrUnreachableServerGivesErrorCodes() throws Exception {
        String base = HttpHelperByUser.getBaseUrl();
        // The helper takes its base URL from this preference, so a wrong path makes the HTTP
        // status itself the code: 404.
        DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_HTTP_BASE_URL", base + "nothing/");
        Answer notFound = new Answer();
        http.CheckAppVersions(host, "zh", notFound);
        assertEquals(404, (int) notFound.await().code);

        // The base URL is put back before the server stops, so the -1 comes from the missing
        // connection and not from a wrong path.
        DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_HTTP_BASE_URL", base);
        VendorServer.stop();
        Answer down = new Answer();
        http.GetLease(host, "zh", "BMS-SIM-01", down);
        assertEquals(-1, (int) down.await().code);
    }
}
