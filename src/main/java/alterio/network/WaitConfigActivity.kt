/*
 * Sets up a device's Wi-Fi over Bluetooth LE and then binds the device to the user's cloud
 * account, showing progress through four steps. onCreate reads the SSID and password and starts a
 * one-second timeout ticker. It then connects to the device chosen on the scan screen, finds the
 * GATT service and subscribes to notifications. After that it raises the MTU and writes a JSON
 * Wi-Fi command. Device notifications supply the device name and move the steps forward. Every
 * success, failure, timeout and bind outcome ends in configResultDialog, which stops both
 * runnables, opens ConfigResultActivity and finishes.
 */
package alterio.network

import ObreDex.BinCirqueSeekBarInfo.CirqueSeekBarCustomView
import ObreDex.view.CircleControlView

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.library.Code
import com.inuker.bluetooth.library.Constants
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.connect.response.BleMtuResponse
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.model.BleGattProfile

import java.nio.charset.StandardCharsets
import java.util.HashMap
import java.util.UUID

import org.json.JSONObject

import pl.droidsonroids.gif.GifImageView

import alterio.BaseActivity
import alterio.bleTool.ClientManager
import alterio.data.ProductInfo
import alterio.myView.AreaAddWindowHint

/**
 * Holds the state the asynchronous BLE and cloud callbacks share: the elapsed seconds, the MAC,
 * the GATT UUIDs, the received device name and the bind attempt count.
 */
@Suppress("IMPLICIT_CAST_TO_ANY", "DEPRECATION", "SameParameterValue", "unused")
class WaitConfigActivity : BaseActivity() {
    /**
     * Both are set from required intent extras in onCreate. They go into the config JSON and are
     * saved once the device reports it joined the router.
     */
    var strSSID = ""
    var strPWD = ""
    private val TAG = WaitConfigActivity::class.java.simpleName
    /**
     * Step ids 1 to 4 follow the order of the flow; updatStep marks rows before the given step as
     * done and animates that step's row.
     */
    private val TYPE_WAIT_CONNECT_DEV = 1//建立连接
    private val TYPE_WAIT_CONFIG_DEV = 2//配置网络
    private val TYPE_WAIT_CONNECT_CLOUD = 3//连接云端
    private val TYPE_WAIT_BIND_DEV = 4//绑定设备

    private lateinit var cirqueSeekBarCustomView: CirqueSeekBarCustomView
    /**
     * Each run adds one and reposts itself after 1000 ms, so iNowWaitTime counts seconds and
     * doubles as a percent. The 100th run shows 100%; the 101st finds 101 > 100, stops reposting
     * and fails with code -999.
     */
    private val runnableTimeOut = object : Runnable { //配网最多等待100秒
        override fun run() {
            iNowWaitTime++
            if (iNowWaitTime > 100) {
                Log.e(TAG, "配网超时了...")
                configResultDialog(false, resources.getString(R.string.peiwangchaoshi), "-999")
            } else {
                cirqueSeekBarCustomView.setProgress(iNowWaitTime)
                findViewById<TextView>(R.id.tvTime).text = "$iNowWaitTime%"
                findViewById<CircleControlView>(R.id.progress_bar).setProgress(iNowWaitTime)

                mHandler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Also read by the bind retry rule, which stops retrying once this reaches 95.
     */
    private var iNowWaitTime = 0

    /**
     * Filled in startBLEAssistConfigNetworkInfo from the scan screen's selected device; every
     * ClientManager call uses it as the key.
     */
    private var strBleMacAddress = ""
    /**
     * Stays true from connectDevice until its callback answers. During that time the listener
     * ignores status changes, so connect failures are reported only once, by the connect callback.
     */
    private var connecting = false

    /**
     * Acts only after the initial connect has answered. Any later status other than connected
     * unregisters the listener and fails with code "ble_" plus the status, e.g. "ble_32".
     */
    private val mConnectStatusListener: BleConnectStatusListener = object : BleConnectStatusListener() {
        override fun onConnectStatusChanged(mac: String, status: Int) {
            Log.e(TAG, "onConnectStatusChanged: 蓝牙监听有变化")
            if (!connecting) {
                if (status == Constants.STATUS_CONNECTED) {//16表示已连接
                    Log.e(TAG, "蓝牙连接成功")
                } else {
                    Log.e(TAG, "蓝牙连接失败")
                    ClientManager.getClient().unregisterConnectStatusListener(mac, this)
                    configResultDialog(false, resources.getString(R.string.lianjieshibai), "ble_$status")

                }
            }
        }
    }

    /**
     * 3432的服务及读写特征UUID
     */
    private val UUID_BY_SERVER_3432 = "0000ff00-0000-1000-8000-00805f9b34fb"
    /**
     * Compared case-insensitively against the discovered UUID strings in getProFileInfo.
     */
    private val UUID_BY_READ_3432 = "0000ff01-0000-1000-8000-00805f9b34fb"
    private val UUID_BY_WRITE_3432 = "0000ff02-0000-1000-8000-00805f9b34fb"

    /**
     * 用来保存蓝牙的通道信息
     */
    private var mService: UUID? = null
    /**
     * Filled by getProFileInfo and used as the channel for notify and write calls; null before
     * discovery.
     */
    private var mCharacterRead: UUID? = null
    private var mCharacterWrite: UUID? = null

    /**
     * Device name taken from the device's reply; sent as deviceName in every bind attempt.
     */
    private var receiveDN = ""
    /**
     * onResponse reports whether subscribing worked and continues the handshake; onNotify handles
     * each message the device pushes.
     */
    private val mNotifyRsp: BleNotifyResponse = object : BleNotifyResponse {
        override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
            // Data from any other service or characteristic is ignored.
            if (service == mService && character == mCharacterRead) {
                runOnUiThread {
                    val strReceiveData = String(value, StandardCharsets.UTF_8)
                    Log.e(TAG, "接收数据:$strReceiveData")
                    if (strReceiveData.contains(",\"reply\":\"OK\",") || strReceiveData.contains(",\"reply\":\"has configured!!\"")) {//收到回复了，取出DN
                        // Takes the text after the 7-character marker ,"DN":" and drops the last
                        // two characters. For {"id":1,"reply":"OK","DN":"abc"} that yields abc.
                        receiveDN = strReceiveData.substring(strReceiveData.indexOf(",\"DN\":\"") + 7, strReceiveData.length - 2)
                    } else if (strReceiveData.contains("\"report\":\"CONN_WIFI_OK\"")) {//连上WiFi路由器了，开始连服务器
                        Log.e(TAG, "onNotify: 连上路由器了，开始连服务器...")
                        updatStep(TYPE_WAIT_CONNECT_CLOUD)
                        // Remembers the password under a key made of a fixed prefix plus the SSID.
                        DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_CONNECT_WIFI_SSID+" + strSSID, strPWD)
                    } else if (strReceiveData.contains("\"report\":\"CONN_CLOUD_OK\"")) {//连上服务器了
                        Log.e(TAG, "onNotify: 设备上云了")
                        //断开蓝牙
                        ClientManager.getClient().unregisterConnectStatusListener(strBleMacAddress, mConnectStatusListener)
                        ClientManager.getClient().disconnect(strBleMacAddress)
                        updatStep(TYPE_WAIT_BIND_DEV)
                        // Starts a fresh bind attempt count; the first attempt runs 3 s later.
                        iBindCount = 0
                        mHandler.postDelayed(runnableBindDev, 3000)
                    }
                }
            }
        }

        override fun onResponse(code: Int) {
            if (code == Code.REQUEST_SUCCESS) {
                Log.e(TAG, "接收广播已开启！")
                // Subscribing succeeded, so the MTU is requested next; the config command is sent
                // only from mMtuResponse's success branch.
                ClientManager.getClient().requestMtu(strBleMacAddress, 512, mMtuResponse)
            } else {
                Log.e(TAG, "接收广播开启失败！code：" + Code.toString(code))
                ClientManager.getClient().disconnect(strBleMacAddress)
                // A failed subscribe disconnects and ends with code "ble_" plus the library code.
                configResultDialog(false, Code.toString(code), "ble_$code")
            }
        }
    }

    // 转义JSON字符串中的反斜杠和引号
    private fun escapeJson(value: String): String = value.replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * On success it moves to step 2 and writes one JSON command. Example: ssid home, pwd p"1
     * produces {"cmd":"WiFi_Config","params":{"ssid":"home","pwd":"p\"1"}}.
     */
    private val mMtuResponse: BleMtuResponse = object : BleMtuResponse {
        override fun onResponse(status: Int, mtu: Int?) {
            if (status == Code.REQUEST_SUCCESS) {
                updatStep(TYPE_WAIT_CONFIG_DEV)
                Log.e(TAG, "request mtu success,!!!!!!!!! MTU = " + mtu + "!!!!!!!!")
                val strConfigWIFI : String =  "{\"cmd\":\"WiFi_Config\",\"params\":{\"ssid\":\""+escapeJson(strSSID)+"\",\"pwd\":\""+escapeJson(strPWD)+"\"}}"
                Log.e(TAG, "发送蓝牙配网的指令，ssid:" + strSSID)
                // Kotlin's toByteArray encodes as UTF-8, matching how replies are decoded in
                // onNotify.
                ClientManager.getClient().write(strBleMacAddress, mService, mCharacterWrite, strConfigWIFI.toByteArray(), mWriteRsp)
                Log.e(TAG, "发送蓝牙配网的指令" + strConfigWIFI.toByteArray())
            } else {
                Log.e(TAG, "request mtu failed")
                // No result screen is opened here; the outcome is left to mConnectStatusListener
                // or to the 100-second ticker.
                ClientManager.getClient().disconnect(strBleMacAddress)
            }
        }
    }
    /**
     * Only logs the result. The flow advances only when the device sends its report notifications.
     */
    private val mWriteRsp = BleWriteResponse { code -> if (code == Code.REQUEST_SUCCESS) {
        Log.e(TAG, "数据发送成功！")
    } else {
        Log.e(TAG, "数据发送失败！code：" + Code.toString(code))
    } }
    /**
     * Counts bind attempts; reset when the device reports it reached the cloud.
     */
    private var iBindCount = 0
    /**
     * Each run makes one bind attempt, using receiveDN as it stands at that moment.
     */
    private val runnableBindDev = Runnable {
        iBindCount++
        Log.e(TAG, "开始绑定设备:" + receiveDN + "，第" + iBindCount + "次")
        bindDeviceInternal(ProductInfo.TYPE_OBREDEX_WIFI.strProductKey, receiveDN)
    }

    /**
     * Sends a bind request with productKey and deviceName through the IoT API client. After a
     * failure or a non-200 code, it tries again in 3 s only while iNowWaitTime < 95 and iBindCount
     * < 5. So at most five attempts are made, spaced 3 s apart after the first.
     */
    private fun bindDeviceInternal(strProductKey: String, strDeviceName: String) {
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["productKey"] = strProductKey
        paramsMap["deviceName"] = strDeviceName
        val request = IoTRequestBuilder()
                .setPath("/awss/time/window/user/bind")
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(paramsMap)
                .build()
        val apiClient = IoTAPIClientFactory().client
        apiClient.send(request, object : IoTCallback {
            override fun onFailure(request: IoTRequest, e: Exception) {
                Log.e(TAG, "onFailure:" + e.message)
                if (iNowWaitTime < 95 && iBindCount < 5) {//未到超时且重试不足5次时再试
                    Log.e(TAG, "绑定失败，再试一次！")
                    mHandler.postDelayed(runnableBindDev, 3000)
                } else {
                    // The failure code here is the exception's hash code, and the message falls
                    // back to empty.
                    configResultDialog(false, e.message ?: "", "${e.hashCode()}" )
                }
            }

            override fun onResponse(request: IoTRequest, ioTResponse: IoTResponse) {
                Log.e(TAG, "onResponse error:" + ioTResponse.code + "," + ioTResponse.localizedMsg)
                if (200 != ioTResponse.code) {
                    if (iNowWaitTime < 95 && iBindCount < 5) {//未到超时且重试不足5次时再试
                        Log.e(TAG, "绑定失败，再试一次！")
                        mHandler.postDelayed(runnableBindDev, 3000)
                    } else {
                        configResultDialog(false, ioTResponse.localizedMsg, "${ioTResponse.code}" )
                    }
                } else {
                    // The iotId from the response data travels to configResultDialog as strMsg.
                    val strIotId = (ioTResponse.data as JSONObject).opt("iotId").toString()
                    configResultDialog(true, strIotId, "")
                }
            }
        })
    }

    /**
     * This is the only exit path. Removing both runnables first means no later tick or bind
     * attempt can fire after the result screen opens. On success it passes the selected device's
     * MAC and iotId; on failure it passes the code and message. finish then triggers onDestroy,
     * which releases the BLE link.
     */
    private fun configResultDialog(isBindSuccess: Boolean, strMsg: String, strFailCode: String) {//isBindSuccess:true-绑定成功，false-失败
        mHandler.removeCallbacks(runnableBindDev)
        mHandler.removeCallbacks(runnableTimeOut)
        runOnUiThread {
            if (isBindSuccess) {
                startActivity(Intent(mContext, ConfigResultActivity::class.java)
                        .putExtra("isBindSuccess", isBindSuccess)
                        .putExtra("strDevID", ScanBLEDevActivity.getInstance().nowSelectBLEDev.strMac)
                        .putExtra("strIotId",strMsg))
            } else {
                startActivity(Intent(mContext, ConfigResultActivity::class.java)
                        .putExtra("isBindSuccess", isBindSuccess)
                        .putExtra("strFailCode", strFailCode)
                        .putExtra("strFailMsg",strMsg))
            }
            finish()
        }
    }

    /**
     * Connect options allow 2 retries with a 10 s timeout, and the same again for service
     * discovery.
     */
    private fun connectDevice() {
        connecting = true
        val options: BleConnectOptions = BleConnectOptions.Builder()
                .setConnectRetry(2)   // 连接如果失败重试2次
                .setConnectTimeout(10000)   // 连接超时10s
                .setServiceDiscoverRetry(2)  // 发现服务如果失败重试2次
                .setServiceDiscoverTimeout(10000)  // 发现服务超时10s
                .build()
        ClientManager.getClient().connect(strBleMacAddress, options, object : BleConnectResponse {
            override fun onResponse(code: Int, data: BleGattProfile) { //code 0标识成功，否则此回调失败
                if (code == Code.REQUEST_SUCCESS) {
                    // connecting is cleared in both branches so later status changes reach the
                    // listener.
                    connecting = false
                    Log.e(TAG, "连接成功，获取并绑定通道！")
                    getProFileInfo(data)
                } else {
                    connecting = false
                    Log.e(TAG, "连接失败，code：" + Code.toString(code))
                    // Unregistering first keeps the disconnect from producing a second failure
                    // through the listener.
                    ClientManager.getClient().unregisterConnectStatusListener(strBleMacAddress, mConnectStatusListener)
                    ClientManager.getClient().disconnect(strBleMacAddress)
                    configResultDialog(false, Code.toString(code), "ble_$code")
                }
            }
        })
    }

    /**
     * Looks for the 3432 service. Inside it, notifications are enabled as soon as the read
     * characteristic is found, and mNotifyRsp.onResponse continues the flow. The write
     * characteristic is also recorded. Finding the service alone sets bHaveCommonFeature, whatever
     * characteristics it has.
     */
    private fun getProFileInfo(data: BleGattProfile) {
        var bHaveCommonFeature = false
        for (service in data.services) { // 获取服务列表
            val strServiceUUID = service.uuid.toString()
            if (strServiceUUID.equals(UUID_BY_SERVER_3432, ignoreCase = true)) {
                mService = service.uuid
                val characters = service.characters // 获取特征值列表
                for (character in characters) {
                    val strCharUUID = character.uuid.toString()
                    if (strCharUUID.equals(UUID_BY_READ_3432, ignoreCase = true)) {
                        mCharacterRead = character.uuid
                        ClientManager.getClient().notify(strBleMacAddress, mService, mCharacterRead, mNotifyRsp)
                    } else if (strCharUUID.equals(UUID_BY_WRITE_3432, ignoreCase = true)) {
                        mCharacterWrite = character.uuid
                    }
                }
                bHaveCommonFeature = true
            }
        }
        if (!bHaveCommonFeature) {
            ClientManager.getClient().unregisterConnectStatusListener(strBleMacAddress, mConnectStatusListener)
            ClientManager.getClient().disconnect(strBleMacAddress)
            // No matching service gives failure code ble_-111.
            configResultDialog(false, resources.getString(R.string.queshibiyaocanshu), "ble_-111")
            Log.e(TAG, "getProFileInfo: 获取服务通道失败")
        }
    }

    /**
     * Builds the circular progress view and adds it to llContentProgress; runnableTimeOut then
     * drives it one step per second.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            onCancelConfig()
        }
        cirqueSeekBarCustomView = CirqueSeekBarCustomView(mContext,
                mContext.resources.getDrawable(R.drawable.img_progress_thumb),
                R.color.color_hui,
                R.color.pc_default_blue,
                40, 100, 250)
        cirqueSeekBarCustomView.setProgress(0)
        findViewById<LinearLayout>(R.id.llContentProgress).addView(cirqueSeekBarCustomView)
    }

    /**
     * Asks for confirmation. refreshListener finishes the activity, and onDestroy does the
     * cleanup; cancelListener leaves the flow running.
     */
    private fun onCancelConfig() {
        showPeriodDialog(resources.getString(R.string.peiwangquxiaotishi), object : AreaAddWindowHint.PeriodListener {
            override fun refreshListener(strContent: String?) {
                finish()
            }

            override fun cancelListener() {}
        }, false, resources.getString(R.string.jixupeiwang), resources.getString(R.string.lijiquxiao))
    }

    /**
     * Back is routed to the confirmation rather than closing at once.
     */
    override fun onBackPressed() {
        onCancelConfig()
    }

    /**
     * The extras are required, because !! throws if either is missing. initView must run before
     * the flow starts, since the ticker uses the lateinit cirqueSeekBarCustomView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wait_config)
        strSSID = intent.getStringExtra("strSSID")!!
        strPWD = intent.getStringExtra("strPWD")!!
        initView()
        startBLEAssistConfigNetworkInfo()
    }

    /**
     * Stops both runnables and drops the BLE link, so cancelling mid-flow leaves no pending tick,
     * bind attempt or connection.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacks(runnableTimeOut)
        mHandler.removeCallbacks(runnableBindDev)
        ClientManager.getClient().unregisterConnectStatusListener(strBleMacAddress, mConnectStatusListener)
        ClientManager.getClient().disconnect(strBleMacAddress)
    }

    private fun startBLEAssistConfigNetworkInfo() {
        // post runs the ticker on the next loop pass, so progress shows 1% almost at once.
        mHandler.post(runnableTimeOut)
        updatStep(TYPE_WAIT_CONNECT_DEV)
        // The address comes from the device selected on ScanBLEDevActivity.
        strBleMacAddress = ScanBLEDevActivity.getInstance().nowSelectBLEDev.bluetoothDevice.address
        //绑定蓝牙的监听
        ClientManager.getClient().registerConnectStatusListener(strBleMacAddress, mConnectStatusListener)
        //蓝牙连接
        connectDevice()

    }

    /**
     * Runs on the UI thread because BLE callbacks call it. It first resets all four rows to the
     * waiting image, grey text and hidden gif, then marks earlier rows done and animates the
     * current one. Example: step 3 shows rows 1–2 done in green, row 3 animated and row 4 waiting.
     */
    private fun updatStep(step: Int) {
        runOnUiThread {
            //显示所有的图片，先全部刷成未进行中的图
            findViewById<ImageView>(R.id.imgConnectDev).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgConfigNetwork).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgConnectCloud).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgBindDev).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.imgConnectDev).setImageResource(R.drawable.img_config_wait)
            findViewById<ImageView>(R.id.imgConfigNetwork).setImageResource(R.drawable.img_config_wait)
            findViewById<ImageView>(R.id.imgConnectCloud).setImageResource(R.drawable.img_config_wait)
            findViewById<ImageView>(R.id.imgBindDev).setImageResource(R.drawable.img_config_wait)

            findViewById<TextView>(R.id.tvConnectDev).setTextColor(resources.getColor(R.color.color_999999))
            findViewById<TextView>(R.id.tvConfigNetwork).setTextColor(resources.getColor(R.color.color_999999))
            findViewById<TextView>(R.id.tvConnectCloud).setTextColor(resources.getColor(R.color.color_999999))
            findViewById<TextView>(R.id.tvBindDev).setTextColor(resources.getColor(R.color.color_999999))

            findViewById<GifImageView>(R.id.gifConnection).visibility = View.GONE
            findViewById<GifImageView>(R.id.gifConfigNetwork).visibility = View.GONE
            findViewById<GifImageView>(R.id.gifConnectCloud).visibility = View.GONE
            findViewById<GifImageView>(R.id.gifBindDev).visibility = View.GONE

            // A value outside 1 to 4 leaves every row in the waiting state.
            when (step) {
                TYPE_WAIT_CONNECT_DEV -> {
                    findViewById<GifImageView>(R.id.gifConnection).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgConnectDev).visibility = View.GONE
                }
                TYPE_WAIT_CONFIG_DEV -> {
                    findViewById<ImageView>(R.id.imgConnectDev).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgConnectDev).setImageResource(R.drawable.img_config_ok)
                    findViewById<TextView>(R.id.tvConnectDev).setTextColor(resources.getColor(R.color.pc_default_green))
                    findViewById<GifImageView>(R.id.gifConfigNetwork).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgConfigNetwork).visibility = View.GONE
                }

                TYPE_WAIT_CONNECT_CLOUD -> {
                    findViewById<ImageView>(R.id.imgConnectDev).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgConnectDev).setImageResource(R.drawable.img_config_ok)
                    findViewById<TextView>(R.id.tvConnectDev).setTextColor(resources.getColor(R.color.pc_default_green))
                    findViewById<ImageView>(R.id.imgConfigNetwork).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgConfigNetwork).setImageResource(R.drawable.img_config_ok)
                    findViewById<TextView>(R.id.tvConfigNetwork).setTextColor(resources.getColor(R.color.pc_default_green))
                    findViewById<GifImageView>(R.id.gifConnectCloud).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgConnectCloud).visibility = View.GONE
                }
                TYPE_WAIT_BIND_DEV -> {
                    findViewById<ImageView>(R.id.imgConnectDev).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgConnectDev).setImageResource(R.drawable.img_config_ok)
                    findViewById<TextView>(R.id.tvConnectDev).setTextColor(resources.getColor(R.color.pc_default_green))
                    findViewById<ImageView>(R.id.imgConfigNetwork).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgConfigNetwork).setImageResource(R.drawable.img_config_ok)
                    findViewById<TextView>(R.id.tvConfigNetwork).setTextColor(resources.getColor(R.color.pc_default_green))
                    findViewById<ImageView>(R.id.imgConnectCloud).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgConnectCloud).setImageResource(R.drawable.img_config_ok)
                    findViewById<TextView>(R.id.tvConnectCloud).setTextColor(resources.getColor(R.color.pc_default_green))
                    findViewById<GifImageView>(R.id.gifBindDev).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgBindDev).visibility = View.GONE
                }
            }
        }
    }
}
