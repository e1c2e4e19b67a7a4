/*
 * Extends ScanBLEByCtrActivity. When a device is chosen, it keeps that device and asks for a Wi-Fi
 * name and password, then starts WaitConfigActivity with only those two strings. The chosen device
 * stays in nowSelectBLEDev, reachable through getInstance, which returns the most recently created
 * activity.
 */
package alterio.network

import ObreDex.ScanBLEByCtrActivity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

/**
 * 扫描待配网的设备，选中后输入Wi-Fi名称和密码，进入配网等待页
 */
class ScanBLEDevActivity : ScanBLEByCtrActivity() {
    lateinit var nowSelectBLEDev: DiscoverBLEDevInfo

    companion object {
        /**
         * lateinit, so getInstance throws until some onCreate has run.
         */
        private lateinit var scanBLEDevActivity: ScanBLEDevActivity

        @JvmStatic
        fun getInstance(): ScanBLEDevActivity {
            return scanBLEDevActivity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scanBLEDevActivity = this
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.ble_peiwang_title)
    }

    override fun onSelectDev(info: DiscoverBLEDevInfo) {
        nowSelectBLEDev = info
        val view = layoutInflater.inflate(R.layout.dialog_wifi_input, null)
        val edSSID = view.findViewById<EditText>(R.id.edSSID)
        val edPwd = view.findViewById<EditText>(R.id.edPwd)
        // 用过的Wi-Fi自动填上密码
        edSSID.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Runs after every edit and looks up a key with a literal "+": typing "Home" ends
                // on SHARED_CONNECT_WIFI_SSID+Home. The stored value replaces the password field,
                // including text the user typed.
                edPwd.setText(DemoApplication.getInstance().getValueBySharedPreferences("SHARED_CONNECT_WIFI_SSID+$s"))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // An empty SSID or password is accepted; the negative button closes the dialog without
        // starting anything.
        AlertDialog.Builder(this)
                .setTitle(R.string.ble_wifi_input)
                .setView(view)
                .setPositiveButton(R.string.params_sure) { _, _ ->
                    startActivity(Intent(this, WaitConfigActivity::class.java)
                            .putExtra("strSSID", edSSID.text.toString())
                            .putExtra("strPWD", edPwd.text.toString()))
                }
                .setNegativeButton(R.string.params_cancel, null)
                .show()
    }
}
