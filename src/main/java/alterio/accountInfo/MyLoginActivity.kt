/*
 * Drives the phone-and-password login screen: it prefills the last saved phone number, sends the
 * typed credentials through HttpHelperByUser, then trades the returned auth code for a session via
 * LoginBusiness.authCodeLogin. On success, the phone number, password and an auto-login flag are
 * stored through DemoApplication, and MainActivity replaces this screen. Registration is a
 * two-step chain of activity results: country selection (request 777), then MyRegisterActivity
 * (request 999), whose result either fills the phone field or logs straight in. The strPhone and
 * strPwd fields are shared by the click handler, the async callbacks and onActivityResult.
 */
package alterio.accountInfo

import ObreDex.utils.StatusBarUtil
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.aliyun.iot.aep.sdk.IoTSmart
import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity
import android.widget.EditText
import alterio.BaseActivity
import alterio.http.HttpHelperByUser

class MyLoginActivity : BaseActivity() {
    /**
     * Hold the credentials from the most recent button press or registration result; the login
     * callbacks read these fields later, so the values saved are the ones captured at that press,
     * not whatever the inputs show when the callback fires.
     */
    var strPhone: String = ""
    var strPwd: String = ""
    /**
     * Lazy, so each view is looked up on first use, which must come after setContentView in
     * onCreate.
     */
    private val edPhone by lazy { findViewById<EditText>(R.id.edPhone) }
    private val edPwd by lazy { findViewById<EditText>(R.id.edPwd) }
    private val tvRegister by lazy { findViewById<TextView>(R.id.tvRegister) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_login)

        StatusBarUtil.setStatusBarColor(this, true)

        //读取保存的手机号
        strPhone = DemoApplication.getInstance().getValueBySharedPreferences("SHARED_USER_PHONE")
        edPhone.setText(strPhone)

        //点击返回
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        //点击注册
        tvRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //注册账号
                val toCountry = Intent(this@MyLoginActivity, SelectCountryListActivity::class.java)
                startActivityForResult(toCountry, 777)
            }
        })

        //点击忘记密码
        findViewById<TextView>(R.id.tvForgotPwd).setOnClickListener {
            this.startActivity(Intent(mContext, ForgotPhoneActivity::class.java))
        }

        //点击登录
        findViewById<Button>(R.id.btnLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Read fresh from the inputs at each press; an empty phone or password stops here
                // with a toast and sends no request.
                strPhone = edPhone.text.toString()
                strPwd = edPwd.text.toString()

                if (strPhone.length == 0 || strPwd.length == 0) {
                    showToast(resources.getString(R.string.youxiangbunengweikong))
                    return
                }

                // Two async stages: the HTTP login yields an auth code, and authCodeLogin must
                // then accept it before anything is saved.
                HttpHelperByUser.getInstance().loginUser(true, this@MyLoginActivity, strPhone, strPwd, object : HttpHelperByUser.HttpHelperCallBack {
                    override fun onError(iCode: Int, strErrorInfo: String?) {
                        // The code always leads the message; e.g. code 500 with null info shows
                        // "500:" followed by the wangluoyichang string.
                        showToast("" + iCode + ":" + (strErrorInfo ?: resources.getString(R.string.wangluoyichang)))
                    }

                    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                        //服务端返回的认证码
                        val authCode = strResultInfo.toString()

                        // The loading dialog covers only the authCodeLogin stage and is dismissed
                        // in both of its callbacks.
                        loadingDialog.showAndMsg(resources.getString(R.string.yanzhengzhanghao))
                        LoginBusiness.authCodeLogin(authCode, object : ILoginCallback {
                            override fun onLoginSuccess() {
                                loadingDialog.dismiss()
                                // Saving happens only after the SDK session exists, so a rejected
                                // auth code leaves the stored phone, password and auto-login flag
                                // unchanged.
                                DemoApplication.getInstance().saveBooleanBySharedPreferences("SHARED_AUTO_LOGIN", true)
                                DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_USER_PHONE", strPhone)
                                DemoApplication.getInstance().saveSecretBySharedPreferences("SHARED_USER_PWD", strPwd)
                                startActivity(Intent(mContext, MainActivity::class.java))
                                finish()
                            }

                            override fun onLoginFailed(code: Int, str: String?) {
                                loadingDialog.dismiss()
                                Log.e("MyLoginActivity", "onLoginFailed,code: " + code + ", str: " + str)
                                showToast("authCodeLogin,code: $code, str: $str")
                            }
                        })
                    }
                })
            }
        })
        // Runs on every creation, fixing the SDK region to mainland China (code 86, CN/CHN) before
        // any login attempt.
        setCountry()
    }

    /**
     * Goes straight to MainActivity when LoginBusiness already reports a session; otherwise it
     * runs the SDK's own login flow and shows its message on failure. Both success paths turn off
     * the transition animation.
     */
    private fun gotoLoginActivity() {
        if (LoginBusiness.isLogin()) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            overridePendingTransition(0, 0)//无切换动画效果
        } else {
            LoginBusiness.login(object : ILoginCallback {
                override fun onLoginSuccess() {
                    MainActivity.start(mContext)
                    finish()
                    overridePendingTransition(0, 0)//无切换动画效果
                }

                override fun onLoginFailed(code: Int, message: String) {
                    //登录失败
                    showToast("登录失败：" + message)
                }
            })
        }
    }

    private fun setCountry() {
        val country = IoTSmart.Country()

        country.areaName = "中国大陆"
        country.code = "86"
        country.domainAbbreviation = "CN"
        country.isoCode = "CHN"
        country.pinyin = "ZhongGuoDaLu"
        // The dialog appears only when the SDK reports success, and because it is not cancelable
        // it can be closed only through its button.
        IoTSmart.setCountry(country, object : IoTSmart.ICountrySetCallBack {
            override fun onCountrySet(isSuccess: Boolean) {
                if (isSuccess) {
                    AlertDialog.Builder(this@MyLoginActivity)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle("切换安全图片")
                            .setMessage("切换国内/海外环境意味着切换安全图片，请确保yw_1222_*_production.jpg已被替换成相应项目下的安全图片")
                            .setPositiveButton("确定") { dialog, _ -> dialog.dismiss() }
                            .setCancelable(false)
                            .create()
                            .show()
                }
            }

        })
    }

    /**
     * Completes the registration chain started by the register link.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // From MyRegisterActivity, result 999 only fills the phone field so the user still types
        // the password. Result 888 carries both values and saves them exactly as a successful
        // login does, with no authCodeLogin call here.
        if (requestCode == 999) {
            if (resultCode == 999) {
                strPhone = data!!.getStringExtra("strPhone").toString()
                edPhone.setText(strPhone)
            } else if (resultCode == 888) {
                strPhone = data!!.getStringExtra("strPhone").toString()
                strPwd = data.getStringExtra("strPwd").toString()
                DemoApplication.getInstance().saveBooleanBySharedPreferences("SHARED_AUTO_LOGIN", true)
                DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_USER_PHONE", strPhone)
                DemoApplication.getInstance().saveSecretBySharedPreferences("SHARED_USER_PWD", strPwd)
                startActivity(Intent(mContext, MainActivity::class.java))
                finish()
            }
        } else if (requestCode == 777) {
            // Any other result from country selection, such as a cancel, ends the chain with
            // nothing changed.
            if (resultCode == 777) {
                //注册账号
                startActivityForResult(Intent(mContext, MyRegisterActivity::class.java), 999)
            }
        }
    }


}
