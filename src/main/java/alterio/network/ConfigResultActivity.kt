/*
 * Shows the outcome of a network setup from intent extras, and a missing isBindSuccess counts as
 * failure. On success it shows strDevID and broadcasts BIND_DEV_SUCCESS. On failure it shows the
 * code and message.
 */
package alterio.network

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity

import alterio.BaseActivity

/**
 * 配网结果：成功则通知设备列表刷新，完成后回到列表；失败则显示错误码和原因
 */
class ConfigResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_result)
        val isBindSuccess = intent.getBooleanExtra("isBindSuccess", false)
        if (isBindSuccess) {
            findViewById<ImageView>(R.id.imgResult).setImageResource(R.drawable.img_config_ok)
            findViewById<TextView>(R.id.tvResult).text = resources.getString(R.string.ble_peiwangchenggong)
            findViewById<TextView>(R.id.tvFailInfo).text = intent.getStringExtra("strDevID")
            // setPackage limits the broadcast to receivers in this app's own package.
            sendBroadcast(Intent("BIND_DEV_SUCCESS").setPackage(packageName))
        } else {
            findViewById<TextView>(R.id.tvResult).text = resources.getString(R.string.ble_peiwangshibai)
            // A missing code or message extra is passed as null, which the format prints as
            // "null".
            findViewById<TextView>(R.id.tvFailInfo).text = resources.getString(R.string.ble_shibaiyuanyin,
                    intent.getStringExtra("strFailCode"), intent.getStringExtra("strFailMsg"))
        }
        findViewById<Button>(R.id.btnOK).setOnClickListener {
            if (isBindSuccess) {
                // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task and
                // closes everything above it, instead of starting a second copy; on failure
                // finish() just goes back.
                startActivity(Intent(this, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            }
            finish()
        }
    }
}
