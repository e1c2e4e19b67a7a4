/*
 * Reads an account and a new password, rejects empty input with a toast, and sends a reset
 * request. On success it shows a toast and closes. On failure it shows the error code with the
 * server's message, or a generic network-error string when there is no message.
 */
package alterio.accountInfo

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.aliyun.iot.demo.R
import alterio.BaseActivity
import alterio.http.HttpHelperByUser

/** 忘记密码：为已有账号设置新密码 */
class ForgotPhoneActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_phone)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }

        findViewById<Button>(R.id.btnSure).setOnClickListener {
            // Only the account is trimmed. The password is sent exactly as typed, so spaces count.
            val strPhone = findViewById<EditText>(R.id.edPhone).text.toString().trim()
            val strPwd = findViewById<EditText>(R.id.edPwd).text.toString()
            if (strPhone.isEmpty() || strPwd.isEmpty()) {
                showToast(resources.getString(R.string.youxiangbunengweikong))
                return@setOnClickListener
            }
            HttpHelperByUser.getInstance().resetPassword(this, strPhone, strPwd, object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    showToast(resources.getString(R.string.caozuochenggong))
                    finish()
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    // Example: code 500 with a null message shows "500:" followed by the
                    // network-error text.
                    showToast("$iCode:" + (strErrorInfo ?: resources.getString(R.string.wangluoyichang)))
                }
            })
        }
    }
}
