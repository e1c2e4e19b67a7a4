/*
 * Runs a cloud firmware upgrade for one device and logs every step. onCreate reads the device id,
 * name and target firmware from the intent, then asks the cloud to upgrade. Once that is accepted,
 * the progress endpoint is polled through a single handler runnable, one second between polls.
 * Every request goes through send, which switches back to the UI thread and logs failures. Polling
 * continues only while otaState is 1, and onDestroy removes the pending runnable so no poll fires
 * afterwards.
 */
package ObreDex

import alterio.BaseActivity
import alterio.data.ProductInfo
import alterio.data.ResultFirmwareInfo
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import com.aliyun.alink.linksdk.tools.ThreadTools
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.demo.R
import org.json.JSONObject

/**
 * 固件升级（云端 OTA）：把设备升级到给定的固件，记录每一步与云端报告的进度，结束时显示新版本
 */
class OTALogActivity : BaseActivity() {
    private var strNowDevIotId = ""
    private var strNowDevName = ""
    private lateinit var firmwareInfo: ResultFirmwareInfo.DataBean
    /**
     * Starts at -1 so that the first reported progress is logged even when it is 0.
     */
    private var iLastProgress = -1
    /**
     * Kept in one field so that onDestroy can remove exactly this pending poll from mHandler.
     */
    private val runnableProgress = Runnable { getUpgradeProgress() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ota_log)
        strNowDevIotId = intent.getStringExtra("strNowDevIotId") ?: ""
        strNowDevName = intent.getStringExtra("strNowDevName") ?: ""
        // Callers must put a ResultFirmwareInfo.DataBean under this key, because the cast is
        // unconditional.
        firmwareInfo = intent.getSerializableExtra("jsonFirmwareInfo") as ResultFirmwareInfo.DataBean
        findViewById<TextView>(R.id.tvDelete).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvOtaVersion).text = intent.getStringExtra("devicebinversion")
        addLog(getString(R.string.cloud_ota_begin, strNowDevName, intent.getStringExtra("devicebinversion"), firmwareInfo.version1))
        startUpgrade()
    }

    override fun onDestroy() {
        mHandler.removeCallbacks(runnableProgress)
        super.onDestroy()
    }

    private fun addLog(text: String) {
        findViewById<TextView>(R.id.tvOtaLog).append(text + "\n")
    }

    /**
     * Builds an API request with version 1.0.0 and iotAuth. Both callbacks post back to the UI
     * thread before touching views. Only a 200 response reaches onData, with its data cast to
     * JSONObject. A failure or any other code is logged and ends the chain, so no further poll
     * gets scheduled.
     */
    private fun send(path: String, params: HashMap<String, Any>, onData: (JSONObject?) -> Unit) {
        val request = IoTRequestBuilder().setPath(path).setApiVersion("1.0.0").setAuthType("iotAuth")
            .setParams(params).build()
        IoTAPIClientFactory().getClient().send(request, object : IoTCallback {
            override fun onFailure(request: IoTRequest, e: Exception) {
                ThreadTools.runOnUiThread { addLog(getString(R.string.cloud_ota_fail) + e.message) }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                ThreadTools.runOnUiThread {
                    // Drops responses that arrive after the activity has been destroyed.
                    if (isDestroyed) return@runOnUiThread
                    if (response.code != 200) addLog(getString(R.string.cloud_ota_fail) + response.code + " " + response.localizedMsg)
                    else onData(response.data as JSONObject?)
                }
            }
        })
    }

    // 通知云端开始升级
    private fun startUpgrade() {
        val params = hashMapOf<String, Any>("iotId" to strNowDevIotId, "deviceName" to strNowDevName,
            "version" to firmwareInfo.version1, "code" to firmwareInfo.code)
        send("/living/ota/upgrade", params) {
            addLog(getString(R.string.cloud_ota_started))
            // The first progress query waits one second after the upgrade request is accepted.
            mHandler.postDelayed(runnableProgress, 1000)
        }
    }

    // 查询升级进度，直到完成或中断
    private fun getUpgradeProgress() {
        val params = hashMapOf<String, Any>("iotId" to strNowDevIotId,
            "productKey" to ProductInfo.TYPE_OBREDEX_WIFI.strProductKey, "deviceName" to strNowDevName,
            "moduleName" to "default")
        send("/living/ota/progress/get", params) { data ->
            val progress = data!!.optInt("progress")
            // Logs only changes, so polls that report the same percent add no lines.
            if (progress != iLastProgress) {
                iLastProgress = progress
                findViewById<ProgressBar>(R.id.progressOta).progress = progress
                addLog(data.optString("desc") + " " + progress + "%")
            }
            when {
                // otaState 1 keeps polling. Any other state ends it: if progress reached 100, the
                // new firmware version is shown; otherwise an unfinished message is logged.
                data.optInt("otaState") == 1 -> mHandler.postDelayed(runnableProgress, 1000)
                progress >= 100 -> {
                    findViewById<TextView>(R.id.tvOtaVersion).text = data.optString("firmwareVersion")
                    addLog(getString(R.string.cloud_ota_done, data.optString("firmwareVersion")))
                }
                else -> addLog(getString(R.string.shengjiweiwancheng))
            }
        }
    }
}
