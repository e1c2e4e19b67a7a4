/*
 * Lets the user pick BLE or Wi-Fi control, switch the app language or open the privacy page, and
 * checks the app version each time it is created. onCreate wires the click handlers, registers a
 * receiver for "AUTO_GOTO_WIFI" and system locale changes, and starts the version request. A
 * version mismatch opens an update dialog; its confirm path pings the network and posts a message
 * to mHandler2, which opens the Play Store page or a web download link. Choosing Wi-Fi runs a
 * stored-credential login followed by an auth-code login, and any failure falls back to
 * MyLoginActivity. The receiver registered in onCreate is unregistered in onDestroy.
 */
package ObreDex

import ObreDex.data.ChackappversionBean
import ObreDex.utils.LocaleUtils
import ObreDex.utils.NetlinkUtils
import ObreDex.utils.StatusBarUtil
import ObreDex.view.CheckappDailog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.ilopmain.FirstActivity
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import java.util.Locale
import alterio.BaseActivity
import alterio.accountInfo.MyLoginActivity
import alterio.data.Privacypolicybean
import alterio.http.HttpHelperByUser
import alterio.myView.SelectyuyanDailog
import alterio.util.BaseVolume

class SelectCtrTypeActivity : BaseActivity() {
    /**
     * Time of the last back press that showed the exit toast. It starts at construction time, so a
     * back press within 1500 ms of the screen opening exits at once.
     */
    var time: Long = System.currentTimeMillis()
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. The
     * store or link launch therefore runs there, whichever thread the network ping answers on.
     */
    var mHandler2: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // 100 is posted when the ping reports the internet reachable. Any other value, 200 in
            // the shown code, takes the web-link branch.
            if (msg.what == 100) {
                //这里开始执行一个应用市场跳转逻辑，默认this为Context上下文对象
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.example.bms")
                // Restricted to the Play Store app; where that app is absent, any app that shows
                // the page opens it.
                intent.setPackage("com.android.vending")
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // setPackage returns the same intent, so this retries the same store URL with
                    // the package restriction removed.
                    startActivity(intent.setPackage(null))
                }

            } else {
                // The fallback download page, opened in whatever app handles a plain VIEW of this
                // URL.
                val uri = Uri.parse("https://www.pgyer.com/example")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }

        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_ctr_type)


        val tvYinSi: TextView = findViewById<TextView>(R.id.tvYinSi)
        // Assigning the flags, rather than OR-ing them in, leaves underline as the only paint flag
        // on this text.
        tvYinSi.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        val tvVerInfo: TextView = findViewById<TextView>(R.id.tvVerInfo)
        tvVerInfo.text = "V " + BaseVolume.getVersion(mContext)
        val tvYuyan: TextView = findViewById<TextView>(R.id.tvyuyan)

        tvYuyan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                deviceSelectMenu()
            }
        })
        tvYinSi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {


                startActivity(Intent(this@SelectCtrTypeActivity, WebActivity::class.java))

            }

        })

        val ivBle: LinearLayout = findViewById<LinearLayout>(R.id.llBLE)
        ivBle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The chosen mode is saved under SHARED_SELECT_TYPE before leaving this screen.
                // The Wi-Fi button below writes the other value to the same key.
                DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_SELECT_TYPE", "SHARED_SELECT_TYPE_BLE")

                startActivity(Intent(this@SelectCtrTypeActivity, ScanBLEByCtrActivity::class.java))

            }

        })
        val ivWifi: LinearLayout = findViewById<LinearLayout>(R.id.llWifi)
        ivWifi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_SELECT_TYPE", "SHARED_SELECT_TYPE_WIFI")


                // Passing true makes a successful first login continue into the auth-code login.
                wifiLogin(true)
            }

        })

        // Registration here is balanced by unregisterReceiver in onDestroy.
        reciverBand()
        StatusBarUtil.setStatusBarColor(this, true)

        chackapptohttp()
    }

    /**
     * Reading locales[0] from the configuration needs API 24, which is what this annotation marks.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun getinfo() {

        var yuyan = DemoApplication.getInstance().getValueBySharedPreferences("yuyan")
        // An empty stored "yuyan" falls back to the system's first locale. Otherwise the stored
        // string is used as the language code.
        val locale = if (yuyan == "") {
            Resources.getSystem().configuration.locales[0]
        } else {
            Locale(yuyan)


        }
        val substring = locale.language.substring(0, 2)
        // Only English maps to "en". For example "en" gives "en", while "zh" or "fr" both give
        // "cn".
        val yuyan2 = if (substring == "en") {
            "en"
        } else {
            "cn"
        }
        HttpHelperByUser.getInstance().getinfo(this, yuyan2, object : HttpHelperByUser.HttpHelperCallBack2 {
            override fun onSuccess(iCode: Int, resultInfo: Response<String>) {
                val privacypolicybean = Gson().fromJson<Privacypolicybean>(resultInfo.body(), Privacypolicybean::class.java)
                Log.e("TAG", "onSuccess: " + Gson().toJson(privacypolicybean))

                val intent = Intent(mContext, WebActivity::class.java)
                // The page content and name from the response go to WebActivity under the extras
                // "weburl" and "tital".
                intent.putExtra("weburl", privacypolicybean.data.content)
                intent.putExtra("tital", privacypolicybean.data.name)
                startActivity(intent)
            }

            override fun onError(iCode: Int, msg: String) {
            }
        })

    }

    private fun chackapptohttp() {

        // Sends the app's current language with the version request.
        HttpHelperByUser.getInstance().CheckAppVersions(this, DemoApplication.getInstance().language, object : HttpHelperByUser.HttpHelperCallBack {
            override fun onSuccess(iCode: Int, strResultInfo: Any) {
                // The callback hands back a ChackappversionBean. A response with no data ends the
                // check with no dialog.
                var resultInfo = strResultInfo as ChackappversionBean
                if (resultInfo.data == null) {
                    return
                }
                var appVersion = BaseVolume.getVersion(DemoApplication.getInstance())
                var serverVersion = resultInfo.data.version
                Log.e("SelectCtrTypeActivity", "onSuccess: " + appVersion + "//////" + serverVersion)
                // A plain string comparison, so any difference in either direction shows the
                // dialog. For example "1.2.0" against "1.2.1" prompts, even when the installed
                // version is the newer one.
                if (appVersion == serverVersion) {
                    //app版本相同
                } else {
                    //app版本不相同
                    showcheckappversion(resultInfo)
                }
            }

            override fun onError(iCode: Int, strErrorInfo: String) {
            }
        })
    }

    private fun deviceSelectMenu() {


        val yuyanDailog = SelectyuyanDailog(mContext, R.style.BottomDialog,

                0,
                object : SelectyuyanDailog.PeriodListener {
                    // 0 switches to Chinese and 1 to US English. Any other id changes nothing.
                    override fun refreshListener(periodId: Int) {
                        if (periodId == 0) {
                            switchAppLanguage(Locale.CHINESE)
                            //中文
                        } else if (periodId == 1) {
                            switchAppLanguage(Locale.US)

                            //英语
                        }
                    }

                })

        yuyanDailog.show()


    }

    private fun wifiLogin(pre: Boolean) {
        val mIsAutoLogin = DemoApplication.getInstance().getBooleanBySharedPreferences("SHARED_AUTO_LOGIN")
        val userPhone = DemoApplication.getInstance().getValueBySharedPreferences("SHARED_USER_PHONE")
        val userPwd = DemoApplication.getInstance().getSecretBySharedPreferences("SHARED_USER_PWD")
        // Auto-login needs the flag set and both stored phone and password non-empty. The !!
        // operators assert both values are non-null.
        if (mIsAutoLogin && (userPhone!!.length != 0) && (userPwd!!.length != 0)) {
            // The first login uses the saved phone and password. On success its result, turned
            // into a string, becomes the auth code for LoginBusiness.
            HttpHelperByUser.getInstance().loginUser(true, this, userPhone, userPwd, object : HttpHelperByUser.HttpHelperCallBack {
                override fun onError(iCode: Int, strErrorInfo: String) {


                    showToast("$iCode:$strErrorInfo")
                    val intent = Intent(mContext, MyLoginActivity::class.java)
                    startActivity(intent)
                }

                override fun onSuccess(iCode: Int, strResultInfo: Any) {

                    // When pre is false, a successful first login does nothing further.
                    if (pre) {
                        // The loading dialog is dismissed in both authCodeLogin outcomes. Success
                        // goes to MainActivity, failure shows the code and returns to
                        // MyLoginActivity.
                        loadingDialog.showAndMsg(resources!!.getString(R.string.yanzhengzhanghao))

                        //自动账号密码登录
                        LoginBusiness.authCodeLogin(strResultInfo.toString(), object : ILoginCallback {
                            override fun onLoginSuccess() {
                                loadingDialog.dismiss()

                                startActivity(Intent(mContext, MainActivity::class.java))

                            }

                            override fun onLoginFailed(code: Int, msg: String) {
                                loadingDialog.dismiss()

                                Log.e("MyLoginActivity", "authCodeLogin,code: " + code + ", str: " + msg)
                                showToast("authCodeLogin,code: " + code + ", str: " + msg)
                                val intent = Intent(mContext, MyLoginActivity::class.java)
                                startActivity(intent)
                            }
                        })
                    }
                }
            })
        } else {
            // Without auto-login or saved credentials the user goes straight to the manual login
            // screen.
            val intent = Intent(this@SelectCtrTypeActivity, MyLoginActivity::class.java)
            startActivity(intent)
        }
    }

    val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Lets another component inside the app trigger the same Wi-Fi auto-login as tapping
            // the Wi-Fi button.
            if (intent.action == "AUTO_GOTO_WIFI") {
                wifiLogin(true)
            }
            if (intent.action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                //监听到系统语言切换
                Log.e("TAG", "onReceive:  yuyanqiehaun ")
                // The app restarts from FirstActivity and this screen finishes, so the UI is
                // rebuilt under the new system locale.
                startActivity(Intent(mContext, FirstActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                finish()
            }
        }

    }

    private fun reciverBand() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("AUTO_GOTO_WIFI")
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED)
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver. System broadcasts
        // such as ACTION_LOCALE_CHANGED are still delivered.
        registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy, matching the registration made in onCreate through
        // reciverBand.
        unregisterReceiver(mBroadcastReceiver)
    }

    override fun onBackPressed() {
        // Double-press exit: with presses at 10 000 ms and 10 900 ms, the gap is 900, which is not
        // over 1500, so the second press exits. A gap over 1500 only restarts the window and shows
        // the toast again.
        if (System.currentTimeMillis() - time > 1500) {
            time = System.currentTimeMillis()
            Toast.makeText(this, "双击退出应用", Toast.LENGTH_SHORT).show()
        } else {
            // Sends the user to the home screen in a new task, then lets the default back handling
            // finish this activity.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            super.onBackPressed()
        }
    }

    /**
     * 切换语言
     */
    private fun switchAppLanguage(locale: Locale) {
        // After the locale is applied, FirstActivity restarts with NEW_TASK and CLEAR_TASK, which
        // drops the existing task stack so screens are rebuilt in the new language.
        LocaleUtils.changeAppLanguage(locale, mContext)
        val intent = Intent(mContext, FirstActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun showcheckappversion(versionBean: ChackappversionBean) {
        // updateinfo is never filled, so the dialog always receives an empty string here.
        var updateinfo = ""
        val version: String? = if (versionBean.data != null) {

            versionBean.data.version
        } else {
            ""
        }
        // Confirming pings the network to pick the store or the web link. Cancelling closes this
        // screen only when the update is forced.
        val checkDailog = CheckappDailog(mContext, 0, updateinfo, object : CheckappDailog.PeriodListener {
            override fun refreshListener(version: String?) {
                // The loading dialog is shown with an empty message while the network ping runs.
                loadingDialog.showAndMsg("")

                NetlinkUtils.pingWan(object : NetlinkUtils.CheckNetWanListener {
                    override fun onCheckNetWan(isWan: Boolean, strInfo: String?) {
                        if (isWan) {
                            // 100 sends the user to the store page when the internet is reachable;
                            // 200 below picks the web link.
                            mHandler2.sendEmptyMessage(100)


                        } else {
                            //H5链接
                            mHandler2.sendEmptyMessage(200)
                        }
                    }
                })

            }

            override fun cancelListener(version: String?) {
                if (versionBean.data != null) {
                    // On a forced update, declining finishes this activity. A non-forced update
                    // leaves the screen open.
                    if (versionBean.data.isForceUpdate) {
                        finish()
                    }
                }
            }

        }, version)
        checkDailog.show()

    }

}
