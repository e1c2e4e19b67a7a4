/*
 * Runs every server call through one reply check against a configurable base address. execute
 * parses the body as JSON, sends any code other than 1 to onError and hands code-1 replies to a
 * per-call handler. executeBean maps those replies to a Gson bean, executeRaw passes the raw
 * response, and downloadpdf saves a file without any JSON check. The shared instance keeps
 * strAuthCode from loginUser until logoutUser sends and clears it.
 */
package alterio.http;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.Request;

import java.io.File;

import ObreDex.data.ChackappversionBean;
import ObreDex.data.LeaseBean;
import ObreDex.data.ResultDeviceVerInfo;
import alterio.BaseActivity;
import alterio.data.NibianqidataInfo;
import alterio.data.ResultFirmwareInfo;

/**
 * 厂家服务器接口。服务器地址取自设置 SHARED_HTTP_BASE_URL，默认 R.string.http_base_url。
 * 应答为 JSON {"code":1,"msg":"","data":...}；code 不为 1 时 onError(code, msg)，连不上服务器时 onError(-1, msg)。
 */
public class HttpHelperByUser {
    private static HttpHelperByUser instance;
    /**
     * Empty until loginUser succeeds, and empty again after logoutUser succeeds.
     */
    private String strAuthCode = "";

    public interface HttpHelperCallBack {
        void onSuccess(int iCode, Object strResultInfo);

        void onError(int iCode, String strErrorInfo);
    }

    public interface HttpHelperCallBack2 {
        void onSuccess(int iCode, Response<String> resultInfo);

        void onError(int iCode, String strErrorInfo);
    }

    public interface HttpHelperCallBack4 {
        void onSuccess(int iCode, File file);

        void onError(int iCode, String strErrorInfo);
    }

    /**
     * synchronized so two first callers cannot create two instances.
     */
    public static synchronized HttpHelperByUser getInstance() {
        if (instance == null) instance = new HttpHelperByUser();
        return instance;
    }

    /**
     * Read on every request, so a changed SHARED_HTTP_BASE_URL applies to the next call; an empty
     * setting falls back to the resource value.
     */
    public static String getBaseUrl() {
        String url = DemoApplication.getInstance().getValueBySharedPreferences("SHARED_HTTP_BASE_URL");
        if (TextUtils.isEmpty(url)) url = DemoApplication.getInstance().getString(R.string.http_base_url);
        // A trailing slash lets paths append directly: a base ending in "api" becomes
        // "api/user/login", not "apiuser/login".
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The activity is the OkGo tag, so its requests can be cancelled by that tag.
     */
    private Request<String> get(BaseActivity activity, String path) {
        return OkGo.<String>get(getBaseUrl() + path).tag(activity);
    }

    private Request<String> post(BaseActivity activity, String path) {
        return OkGo.<String>post(getBaseUrl() + path).tag(activity);
    }

    /** 执行请求，应答 code == 1 时交给 onOk（参数为应答 JSON） */
    private interface OnOk {
        void onOk(JsonObject json, Response<String> response);
    }

    /**
     * Error codes are -2 for a body that is not a JSON object or has no code, the reply's own code
     * when it is not 1, and the HTTP response code when the request itself fails.
     */
    private void execute(Request<String> request, final OnOk onOk, final HttpHelperCallBack error) {
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JsonObject json;
                try {
                    // Any parse failure, including an array or plain-value body, stops here
                    // without calling onOk.
                    json = JsonParser.parseString(response.body()).getAsJsonObject();
                } catch (RuntimeException e) {
                    error.onError(-2, "bad reply: " + e.getMessage());
                    return;
                }
                int code = json.has("code") ? json.get("code").getAsInt() : -2;
                if (code != 1) {
                    // A missing or JSON-null msg becomes an empty string.
                    error.onError(code, json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "");
                    return;
                }
                onOk.onOk(json, response);
            }

            @Override
            public void onError(Response<String> response) {
                // The transport-level error code and text come straight from the OkGo response.
                error.onError(response.code(), errorText(response));
            }
        });
    }

    private static String errorText(Response<?> response) {
        Throwable e = response.getException();
        // Uses the exception message first, its toString when the message is null, and an empty
        // string when there is no exception.
        return e == null ? "" : e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private void executeBean(Request<String> request, final Class<?> type, final HttpHelperCallBack callBack) {
        // The whole reply, code and msg included, is mapped onto type; success is always reported
        // as 1.
        execute(request, (json, response) -> callBack.onSuccess(1, new Gson().fromJson(json, type)), callBack);
    }

    private void executeRaw(Request<String> request, final HttpHelperCallBack2 callBack) {
        // execute only ever calls onError on this adapter, so its onSuccess stays empty.
        execute(request, (json, response) -> callBack.onSuccess(1, response), new HttpHelperCallBack() {
            @Override
            public void onSuccess(int iCode, Object strResultInfo) {
            }

            @Override
            public void onError(int iCode, String strErrorInfo) {
                callBack.onError(iCode, strErrorInfo);
            }
        });
    }

    // App 版本检测
    public void CheckAppVersions(BaseActivity activity, String lang, HttpHelperCallBack callBack) {
        executeBean(get(activity, "app/version").params("lang", lang), ChackappversionBean.class, callBack);
    }

    // 账号登录，成功时返回认证码 (flag: 两处调用都传 true)
    public void loginUser(boolean flag, BaseActivity activity, String account, String pwd, HttpHelperCallBack callBack) {
        execute(post(activity, "user/login").params("account", account).params("password", pwd), (json, response) -> {
            // The reply's data must be the auth code as a JSON string; it is stored before
            // onSuccess runs.
            strAuthCode = json.get("data").getAsString();
            callBack.onSuccess(1, strAuthCode);
        }, callBack);
    }

    // 退出登录
    public void logoutUser(BaseActivity activity, HttpHelperCallBack callBack) {
        // Sends the stored code, which is empty if no login has succeeded since start or since the
        // last logout.
        execute(post(activity, "user/logout").params("authCode", strAuthCode), (json, response) -> {
            // Cleared only on success; a failed logout leaves strAuthCode and the LoginBusiness
            // session as they were.
            strAuthCode = "";
            LoginBusiness.logout();
            callBack.onSuccess(1, null);
        }, callBack);
    }

    // 注册账号
    public void registerUser(BaseActivity activity, String country, String account, String pwd, HttpHelperCallBack callBack) {
        // Success hands back the account argument, not reply data.
        execute(post(activity, "user/register").params("country", country).params("account", account).params("password", pwd),
                (json, response) -> callBack.onSuccess(1, account), callBack);
    }

    // 重设密码
    public void resetPassword(BaseActivity activity, String account, String pwd, HttpHelperCallBack callBack) {
        execute(post(activity, "user/resetPassword").params("account", account).params("password", pwd),
                (json, response) -> callBack.onSuccess(1, account), callBack);
    }

    // 隐私政策 lang: "en" / "cn"
    public void getinfo(BaseActivity activity, String lang, HttpHelperCallBack2 callBack) {
        // Passes the raw response, so the caller parses data itself.
        executeRaw(get(activity, "app/privacy").params("lang", lang), callBack);
    }

    // 设备手册列表
    public void getdeviceshouce(BaseActivity activity, HttpHelperCallBack2 callBack) {
        executeRaw(get(activity, "device/manuals"), callBack);
    }

    // 下载文件到 strDir/strFileName（为空时用缓存目录与网址中的文件名）
    public void downloadpdf(BaseActivity activity, String url, String strDir, String strFileName, HttpHelperCallBack4 callBack) {
        String dir = TextUtils.isEmpty(strDir) ? activity.getCacheDir().getPath() : strDir;
        // An empty strDir or strFileName falls back to the cache directory and the url's last path
        // segment without its query: a url ending in /docs/a.pdf?x=1 saves as a.pdf.
        String name = TextUtils.isEmpty(strFileName) ? new File(url.split("\\?")[0]).getName() : strFileName;
        OkGo.<File>get(url).tag(activity).execute(new FileCallback(dir, name) {
            @Override
            public void onSuccess(Response<File> response) {
                // Any successful download counts; onSuccess gets the saved file.
                callBack.onSuccess(1, response.body());
            }

            @Override
            public void onError(Response<File> response) {
                callBack.onError(response.code(), errorText(response));
            }
        });
    }

    // 设备租赁信息
    public void GetLease(BaseActivity activity, String lang, String deviceName, HttpHelperCallBack callBack) {
        executeBean(get(activity, "device/lease").params("lang", lang).params("deviceName", deviceName), LeaseBean.class, callBack);
    }

    // 设备软硬件版本
    public void getBMSPACKInfoByDeviceName(BaseActivity activity, String deviceName, HttpHelperCallBack callBack) {
        executeBean(get(activity, "device/version").params("deviceName", deviceName), ResultDeviceVerInfo.class, callBack);
    }

    // 逆变器协议列表
    public void getnibianlistdata(BaseActivity activity, String lang, String hardwareVersion, String softwareVersion, HttpHelperCallBack callBack) {
        executeBean(get(activity, "inverter/protocols").params("lang", lang).params("hardwareVersion", hardwareVersion)
                .params("softwareVersion", softwareVersion), NibianqidataInfo.class, callBack);
    }

    // 检测新固件：iCode 1 有新固件 (ResultFirmwareInfo)，0 已是最新
    public void getnewversion(BaseActivity activity, int iType, String lang, String hardwareVersion, String softwareVersion,
                              boolean bUpgradeNow, HttpHelperCallBack callBack) {
        // iType is sent as its decimal string.
        execute(get(activity, "firmware/latest").params("type", "" + iType).params("lang", lang)
                .params("hardwareVersion", hardwareVersion).params("softwareVersion", softwareVersion), (json, response) -> {
            ResultFirmwareInfo info = new Gson().fromJson(json, ResultFirmwareInfo.class);
            // A code-1 reply with null data reports iCode 0, meaning no newer firmware; otherwise
            // iCode is 1 with the parsed info.
            callBack.onSuccess(info.data == null ? 0 : 1, info);
        }, callBack);
    }

    // 按 7 位固件码取固件信息
    public void getFirmwareInfoByValue(BaseActivity activity, String strCode, String hardwareVersion, String softwareVersion,
                                       HttpHelperCallBack callBack) {
        // Unlike getnewversion, success is reported as 1 even when data is null.
        executeBean(get(activity, "firmware/code").params("code", strCode).params("hardwareVersion", hardwareVersion)
                .params("softwareVersion", softwareVersion), ResultFirmwareInfo.class, callBack);
    }
}
