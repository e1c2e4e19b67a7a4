/*
 * Registers an account with the stored country, then logs in at once. The server login's result is
 * passed to LoginBusiness.authCodeLogin to open an SDK session. The screen finishes with 888
 * carrying account and password when the whole chain succeeds. It finishes with 999 carrying only
 * the account when registration worked but either login step failed. A failed registration only
 * shows a toast and leaves the screen open.
 */
package alterio.accountInfo

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import alterio.BaseActivity
import alterio.http.HttpHelperByUser

/** 注册账号：注册并登录成功返回 888 (strPhone, strPwd)，已注册但未登录返回 999 (strPhone) */
class MyRegisterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_register)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }

        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            val strPhone = findViewById<EditText>(R.id.edPhone).text.toString().trim()
            val strPwd = findViewById<EditText>(R.id.edPwd).text.toString()
            if (strPhone.isEmpty() || strPwd.isEmpty()) {
                showToast(resources.getString(R.string.youxiangbunengweikong))
                return@setOnClickListener
            }
            // The confirmation is compared untrimmed, so a trailing space in either field counts
            // as a mismatch.
            if (strPwd != findViewById<EditText>(R.id.edPwd2).text.toString()) {
                showToast(resources.getString(R.string.http_mimabuyizhi))
                return@setOnClickListener
            }
            // The country is the one saved under "SHARED_COUNTRY" by the country list screen.
            val country = DemoApplication.getInstance().getValueBySharedPreferences("SHARED_COUNTRY")
            HttpHelperByUser.getInstance().registerUser(this, country, strPhone, strPwd, object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    login(strPhone, strPwd)
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast("$iCode:" + (strErrorInfo ?: resources.getString(R.string.wangluoyichang)))
                }
            })
        }
    }

    private fun login(strPhone: String, strPwd: String) {
        // One intent serves both outcomes. It always carries the account, and only the 888 path
        // adds the password.
        val registered = Intent().putExtra("strPhone", strPhone)
        HttpHelperByUser.getInstance().loginUser(true, this, strPhone, strPwd, object : HttpHelperByUser.HttpHelperCallBack {
            override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                LoginBusiness.authCodeLogin(strResultInfo.toString(), object : ILoginCallback {
                    override fun onLoginSuccess() {
                        // putExtra returns the same intent, so the password is added to registered
                        // itself.
                        setResult(888, registered.putExtra("strPwd", strPwd))
                        finish()
                    }

                    override fun onLoginFailed(code: Int, msg: String?) {
                        setResult(999, registered)
                        finish()
                    }
                })
            }

            override fun onError(iCode: Int, strErrorInfo: String?) {
                setResult(999, registered)
                finish()
            }
        })
    }
}
