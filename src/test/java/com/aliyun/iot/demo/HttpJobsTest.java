package com.aliyun.iot.demo;

import static com.aliyun.iot.demo.AppFlows.restartVendorServer;
import static com.aliyun.iot.demo.AppFlows.saveDemoLogin;
import static com.aliyun.iot.demo.AppFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.ilopmain.FirstActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import ObreDex.ScanBLEByCtrActivity;
import ObreDex.SelectCtrTypeActivity;
import ObreDex.ShebeishouceActivity;
import ObreDex.WebActivity;
import ObreDex.view.CheckappDailog;
import alterio.accountInfo.ForgotPhoneActivity;
import alterio.accountInfo.MyLoginActivity;
import alterio.accountInfo.MyRegisterActivity;
import alterio.accountInfo.SelectCountryListActivity;
import alterio.myView.SelectyuyanDailog;
import standin.VendorServer;

/** The start screen's jobs and the vendor backend, each run as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {
    /**
     * Application whose shadow records every activity these flows start.
     */
    private Application app;
    /**
     * Default locale as it was before the test, put back in tearDown so a switch to Chinese does
     * not reach the next test.
     */
    private Locale locale;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        locale = Locale.getDefault();
        restartVendorServer();
        // No account is logged in at the start of any test, so a login made by one test cannot
        // satisfy another.
        LoginBusiness.logout();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        VendorServer.stop();
    }

    /**
     * Removes and returns the oldest started intent, or null if there is none. Tests also call it
     * only to discard what a screen started on its own at launch.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private SelectCtrTypeActivity openStartScreen() throws InterruptedException {
        SelectCtrTypeActivity screen = Robolectric.buildActivity(SelectCtrTypeActivity.class).setup().get();
        Thread.sleep(300); // the version check answers while we wait
        // Delivers the version check's answer, which was posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void updateCheckShowsDialogOnlyForAnotherVersion() throws Exception {
        openStartScreen();
        assertFalse(ShadowDialog.getLatestDialog() instanceof CheckappDailog); // server has 1.0.0, the app too

        // Raising the server's version to 1.2.0 makes the next start screen offer an update.
        VendorServer.data().getAsJsonObject("app").addProperty("version", "1.2.0");
        openStartScreen();
        // The dialog only appears after the HTTP round trip, so the test polls instead of
        // asserting at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckappDailog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvVersion)).getText().toString().endsWith("1.2.0"));
        // Discards whatever the start screens have started, so the next intent read is the one
        // from the update button.
        nextStarted();
        dialog.findViewById(R.id.btnUpdate).performClick(); // server reachable: the store page
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent store = nextStarted();
        // While the server is reachable, the first click sends a VIEW intent bound to the store
        // app's package.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        // without the store app, the page opens in whatever shows it
        shadowOf(app).checkActivities(true);
        // Registers a fake browser for the same VIEW intent without a package, so only the
        // package-less fallback resolves.
        Intent page = new Intent(Intent.ACTION_VIEW, store.getData());
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);
        dialog.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // A null package shows that the second launch was the fallback and not the store intent.
        assertNull(nextStarted().getPackage());
        shadowOf(app).checkActivities(false);

        // With isForceUpdate set, cancelling the dialog must close the whole start screen.
        VendorServer.data().getAsJsonObject("app").addProperty("isForceUpdate", true);
        SelectCtrTypeActivity forced = openStartScreen();
        // The wait also requires isShowing, because the latest dialog may still be the one from
        // the earlier screen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckappDailog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(forced.isFinishing());
    }

    @Test
    public void languageChoiceRestartsInChinese() throws Exception {
        SelectCtrTypeActivity screen = openStartScreen();
        screen.findViewById(R.id.tvyuyan).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectyuyanDailog);
        dialog.findViewById(R.id.tvZhongwen).performClick(); // the test machine runs in English

        // The choice is saved as "zh" under "yuyan" before the app restarts.
        assertEquals("zh", DemoApplication.getInstance().getValueBySharedPreferences("yuyan"));
        Intent restart = nextStarted();
        assertEquals(FirstActivity.class.getName(), restart.getComponent().getClassName());
        // The restart goes to FirstActivity with CLEAR_TASK set, so no screen from before the
        // switch stays on the stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A start screen built after the restart reads the saved choice and shows the privacy link
        // text in Chinese.
        SelectCtrTypeActivity again = openStartScreen();
        assertEquals("隐私政策", ((TextView) again.findViewById(R.id.tvYinSi)).getText().toString());
    }

    @Test
    public void savedLanguageAppliesAtStart() throws Exception {
        // Only the preference is set here and no dialog is used, so the start screen must apply
        // the language by itself when it is created.
        DemoApplication.getInstance().saveValueBySharedPreferences("yuyan", "zh");
        SelectCtrTypeActivity again = openStartScreen();
        assertEquals("隐私政策", ((TextView) again.findViewById(R.id.tvYinSi)).getText().toString());
    }

    @Test
    public void privacyLinkOpensPolicyForSavedLanguage() throws Exception {
        DemoApplication.getInstance().saveValueBySharedPreferences("yuyan", "en");
        SelectCtrTypeActivity screen = openStartScreen();
        // Drops the start screen's own launch intent, so the next intent read is the privacy
        // link's.
        nextStarted();
        screen.findViewById(R.id.tvYinSi).performClick();
        Intent web = nextStarted();
        // Building WebActivity from that intent lets the test read the URL its WebView loads.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webviewshouce)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("lang=en"));
    }

    @Test
    public void loginChecksFieldsAndPasswordThenOpensHome() throws Exception {
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        // Empty fields are refused locally with a toast before any request is made.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(app.getString(R.string.youxiangbunengweikong), ShadowToast.getTextOfLatestToast());

        type(login, R.id.edPhone, "demo@bms.test");
        type(login, R.id.edPwd, "wrong-pass");
        login.findViewById(R.id.btnLogin).performClick();
        // Server refusals arrive as toasts of the form "code:message"; 1001 is this server's
        // answer to a wrong password.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("1001:"));
        assertFalse(LoginBusiness.isLogin());

        type(login, R.id.edPwd, "demo1234");
        login.findViewById(R.id.btnLogin).performClick();
        // MainActivity starts only after the request returns, hence the polling.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("demo@bms.test", LoginBusiness.currentAccount());
        // Auto-login is switched on and the password is read back through the secret getter. The
        // plain "bms_settings" file holds no copy of the password text.
        assertTrue(DemoApplication.getInstance().getBooleanBySharedPreferences("SHARED_AUTO_LOGIN"));
        assertEquals("demo1234", DemoApplication.getInstance().getSecretBySharedPreferences("SHARED_USER_PWD"));
        assertFalse(app.getSharedPreferences("bms_settings", 0).getAll().toString().contains("demo1234"));
    }

    @Test
    public void loginWithoutServerShowsNoNetworkCode() throws Exception {
        // With no server listening, the helper reports code -1 and no screen starts.
        VendorServer.stop();
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        type(login, R.id.edPhone, "demo@bms.test");
        type(login, R.id.edPwd, "demo1234");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("-1:"));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void wifiChoiceAutoLogsInWithSavedAccountElseOpensLogin() throws Exception {
        SelectCtrTypeActivity screen = openStartScreen();
        nextStarted();
        screen.findViewById(R.id.llWifi).performClick();
        // Without a saved account, the Wi-Fi choice opens the login screen.
        assertEquals(MyLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After saveDemoLogin, the same click logs in by itself and goes straight to the home
        // screen.
        saveDemoLogin();
        screen.findViewById(R.id.llWifi).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(LoginBusiness.isLogin());
    }

    @Test
    public void registerThroughCountryThenLogsIn() throws Exception {
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        // Registration first opens the country list for a result.
        Intent toCountry = shadowOf(login).getNextStartedActivityForResult().intent;
        SelectCountryListActivity country = Robolectric.buildActivity(SelectCountryListActivity.class, toCountry).setup().get();
        ListView list = country.findViewById(R.id.lvCountry);
        list.performItemClick(null, 0, 0);
        // Picking any row returns 777, and the login screen answers that code by opening
        // registration.
        assertEquals(777, shadowOf(country).getResultCode());

        // Feeds the result back to the login screen as if the country screen had finished.
        shadowOf(login).receiveResult(toCountry, 777, null);
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        MyRegisterActivity register = Robolectric.buildActivity(MyRegisterActivity.class, toRegister).setup().get();
        type(register, R.id.edPhone, "new@bms.test");
        type(register, R.id.edPwd, "secret99");
        // A confirmation that differs from the password is refused locally, before any request.
        type(register, R.id.edPwd2, "secret98");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(app.getString(R.string.http_mimabuyizhi), ShadowToast.getTextOfLatestToast());

        type(register, R.id.edPwd2, "secret99");
        register.findViewById(R.id.btnRegister).performClick();
        // On success, the register screen finishes with 888 after it has already logged the new
        // account in.
        waitFor(register::isFinishing);
        assertEquals(888, shadowOf(register).getResultCode());
        assertEquals("new@bms.test", LoginBusiness.currentAccount());

        // Login handles 888 by going home, and the new password is now the saved one.
        shadowOf(login).receiveResult(toRegister, 888, shadowOf(register).getResultIntent());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("secret99", DemoApplication.getInstance().getSecretBySharedPreferences("SHARED_USER_PWD"));

        MyRegisterActivity twice = Robolectric.buildActivity(MyRegisterActivity.class).setup().get();
        type(twice, R.id.edPhone, "new@bms.test");
        type(twice, R.id.edPwd, "other123");
        type(twice, R.id.edPwd2, "other123");
        // Registering the same address again is refused by the server with code 1002.
        twice.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("1002:"));
    }

    @Test
    public void forgotPasswordSetsNewPassword() throws Exception {
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPwd).performClick();
        // Forgot-password is started with a plain startActivity, so its intent is in the ordinary
        // queue and not the for-result one.
        Intent toForgot = nextStarted();
        ForgotPhoneActivity forgot = Robolectric.buildActivity(ForgotPhoneActivity.class, toForgot).setup().get();
        type(forgot, R.id.edPhone, "nobody@bms.test");
        type(forgot, R.id.edPwd, "fresh1234");
        forgot.findViewById(R.id.btnSure).performClick();
        // An unknown address is refused with 1004.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("1004:"));

        type(forgot, R.id.edPhone, "demo@bms.test");
        forgot.findViewById(R.id.btnSure).performClick();
        // For a known address, the screen finishes once the server accepts the new password.
        waitFor(forgot::isFinishing);

        // Logging in with the new password proves that the server changed it.
        type(login, R.id.edPhone, "demo@bms.test");
        type(login, R.id.edPwd, "fresh1234");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void manualsListFiltersAndOpensPdfViewer() throws Exception {
        ShebeishouceActivity manuals = Robolectric.buildActivity(ShebeishouceActivity.class).setup().get();
        RecyclerView list = manuals.findViewById(R.id.recycleviewshouce);
        // The list loads from the server, which serves three manuals here.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // Filtering runs as the text changes: "Wi-Fi" leaves one row.
        type(manuals, R.id.editserch, "Wi-Fi");
        assertEquals(1, list.getAdapter().getItemCount());
        // RecyclerView creates its child views only during layout; without these two calls
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.ryshouce).performClick();
        Intent web = nextStarted();
        // The title travels in the "tital" extra.
        assertEquals("Wi-Fi module guide", web.getStringExtra("tital"));

        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("Wi-Fi module guide", ((TextView) page.findViewById(R.id.tvTitleweb)).getText().toString());
        WebView view = page.findViewById(R.id.webviewshouce);
        String url = shadowOf(view).getLastLoadedUrl();
        // The manual is shown through the bundled pdf.js viewer page, with the remote file passed
        // as a URL parameter.
        assertTrue(url, url.startsWith("file:///android_asset/pdfjs/web/viewer.html?file=http"));
        // the viewer page reads neither other local files nor other sites
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void bluetoothChoiceOpensScanAndDoubleBackExits() throws Exception {
        SelectCtrTypeActivity screen = openStartScreen();
        nextStarted();
        screen.findViewById(R.id.llBLE).performClick();
        assertEquals("SHARED_SELECT_TYPE_BLE", DemoApplication.getInstance().getValueBySharedPreferences("SHARED_SELECT_TYPE"));
        assertEquals(ScanBLEByCtrActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Setting the last back-press time to 0 means the first press only arms the exit.
        screen.setTime(0); // the last back press was long ago
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // A second press inside the window finishes the screen and sends the user to the home
        // screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }
}
