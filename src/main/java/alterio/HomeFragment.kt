/*
 * Shows the account's bound Wi-Fi devices in a drag-reorderable list and runs what follows when
 * one is tapped. initDeviceList fills the list from a cloud query, keeping one product key. The
 * list is reloaded after a share-code scan, a bind broadcast, a rename, an unbind, a reorder or an
 * EventBus MessageInfo with code 1. A tap asks the application for the device's properties, and
 * the WIFIMessageInfo events that follow are handled across calls through nowCkDeviceInfoBean,
 * isupgradeoverwifi, isupgradedicontent and upgradecode. From there getdeviceversion reads
 * versions, Checkversion or getFirmwareInfo look up firmware, and the dialog helpers end either in
 * the OTA log screen or in the single-pack screen.
 */
package alterio

import ObreDex.OTALogActivity
import ObreDex.SinglePackInfoActivity
import ObreDex.data.CreateCtrDataHelper
import ObreDex.data.FirstDataAnalysisHelper
import ObreDex.data.ResultDeviceVerInfo
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.aliyun.alink.linksdk.alcs.lpbs.api.AlcsPalSdk
import com.aliyun.alink.linksdk.tools.ThreadTools
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.log.ALog
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.adapter.RecyclerViewAdapter
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean
import com.smartIPandeInfo.data.MessageInfo
import com.smartIPandeInfo.data.WIFIMessageInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import alterio.accountInfo.MyLoginActivity
import alterio.adapter.recyclerviewhelp.CustomItemTouchCallback
import alterio.data.ProductInfo
import alterio.data.ResultFirmwareInfo
import alterio.http.HttpHelperByUser
import alterio.myView.AreaAddWindow
import alterio.myView.AreaAddWindowHint
import alterio.myView.AreaDownloadFirmwareWindow
import alterio.myView.AreaOTAProgressWindow
import alterio.myView.AreanotitalWindow
import alterio.myView.LoadingDialog
import alterio.myView.LoadingProgressDialog
import alterio.myView.OtatopDailog
import alterio.myView.SelectMenuWindowDialog
import alterio.network.ScanBLEDevActivity
import alterio.zxing.CaptureActivity

/**
 * One live instance is published through the companion, set on the first view creation only, so
 * other code can reach the fragment that owns the list.
 */
class HomeFragment : Fragment() {
    companion object {
        /**
         * Assigned in onViewCreated. Calling getInstance before that throws, because a lateinit
         * property has no value until its first assignment.
         */
        private lateinit var homeFragment: HomeFragment
        fun getInstance(): HomeFragment {
            return homeFragment
        }
    }

    private val TAG = "HomeFragment"
    private lateinit var areaOTAProgressWindow: AreaOTAProgressWindow
    private lateinit var loadingProgressDialog: LoadingProgressDialog
    /**
     * Public so other code can read it. It holds the single view tree built in onCreateView.
     */
    lateinit var viewParent: View

    /**
     * Backing list for wifiAdapter, which holds this same instance. It is cleared and refilled in
     * place rather than replaced, and every change must be followed by a notify call. Each item's
     * stored position records the order from the last load.
     */
    private var wifiDeviceInfoBeanList = ArrayList<CKDeviceInfoBean>()

    private lateinit var wifiAdapter: RecyclerViewAdapter

    /**
     * Drag support for the list. When a move ends, the callback's listener turns dragging off and
     * submits the new order through setDrayWIFI.
     */
    private var wifiItemTouchHelper: ItemTouchHelper? = null
    private var wifiItemTouchCallback: CustomItemTouchCallback? = null

    /**
     * Guards onViewCreated so that UI setup, receiver registration and EventBus registration run
     * once per fragment instance, matching the single unregister in onDestroy.
     */
    private var isFirstShow = true
    /**
     * Set true only when the QR scanner is opened from this fragment, and false when the BLE scan
     * screen is opened. A SCAN_QR broadcast is acted on only while it is true.
     */
    private var isshowpagescantag = false
    /**
     * Spinner for list loads and network calls. It is created in initUI, so the safe calls skip it
     * until then.
     */
    private var loading: LoadingDialog? = null
    /**
     * Built with no Looper argument, so posted work runs on the looper of the thread that
     * constructed the fragment.
     */
    private var mHandler: Handler = Handler()
    /**
     * Set to 1 and 2 by code 62976 events and back to 0 when a device is opened. Code 63233 events
     * act only while it is 2.
     */
    private var isupgradeoverwifi: Int = 0;  // 0：无升级，1：升级中，2：升级完成
    /**
     * Set true by a 62976 event whose iParam is 2. While it is false, a 63233 event with a
     * non-empty strParam is ignored.
     */
    var isupgradedicontent = false
    /**
     * Firmware code carried from step to step. It is filled from a 63233 event, from a firmware
     * check result or from the code entry dialog.
     */
    private var upgradecode: String = ""
    /**
     * Software version from the last getdeviceversion success. It is handed to the OTA log screen
     * as devicebinversion.
     */
    private var nowdevicebinversion: String = ""
    /**
     * Public and never set in this file. When a 62976 reply's device iotId equals it, the
     * single-pack screen opens directly and the version checks are skipped. The default "0"
     * matches an iotId only if one is literally "0".
     */
    var pagetag: String = "0"

    /**
     * 广播接收：扫码结果与绑定成功
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        // Handles the two actions registered in reciverBand. A scanned code must start with
        // THING_SHARE or a toast rejects it. A valid code is sent as qrKey to the share-binding
        // API, and a 200 reply shows a toast and reloads the list.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // The scan flag keeps scans started from other screens from being treated here as
            // share codes.
            if ("SCAN_QR" == action && true == isshowpagescantag) {
                var qrKeyTmp = intent.getStringExtra("scan")!!
                if (!qrKeyTmp.startsWith("THING_SHARE")) {
                    Toast.makeText(
                        DemoApplication.getInstance(),
                        getString(R.string.wuxiao_erweima),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                val map = HashMap<String, Any>()
                map["qrKey"] = qrKeyTmp
                val request = IoTRequestBuilder()
                    .setPath("/uc/scanBindByShareQrCode")
                    .setApiVersion("1.0.8")
                    .setAuthType("iotAuth")
                    .setParams(map)
                    .build()
                IoTAPIClientFactory().getClient().send(request, object : IoTCallback {
                    override fun onFailure(request: IoTRequest, e: Exception) {
                        // The result is posted to mHandler before the toast runs, matching how the
                        // success branch reaches the UI.
                        mHandler.post {
                            // 绑定失败
                            showToast(e.toString())
                        }
                    }

                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        ALog.d(TAG, "onResponse registerVirtualDevice")
                        val code1 = response.code
                        // The code and message are joined with no separator, so code 500 with
                        // message "x" shows "500x".
                        val msg1 =
                            "" + response.code + response.localizedMsg
                        if (code1 != 200)
                            mHandler.post(Runnable {
                                // 绑定失败
                                showToast(msg1)
                            })
                        else  // 绑定成功后，刷新一下列表
                        {
                            mHandler.post(Runnable {
                                showToast(resources.getString(R.string.saomatianjia))
                                initDeviceList()
                            })
                        }
                    }
                })
            } else if ("BIND_DEV_SUCCESS" == action) {
                // A bind announced by another screen reloads the list whatever the scan flag says.
                initDeviceList()
            }
        }
    }

    /**
     * Wires the header buttons and the device list, creates the loading dialog, loads the list,
     * then registers the broadcast receiver. It reads views through requireView, so it must run
     * after onCreateView has returned a view, which calling it from onViewCreated ensures.
     */
    private fun initUI() {
        // Leaving for the BLE scan clears the scan flag, so SCAN_QR broadcasts are ignored until
        // the QR scanner is opened again.
        requireView().findViewById<ImageView>(R.id.imgRightAdd).setOnClickListener {
            isshowpagescantag = false
            startActivity(Intent(activity, ScanBLEDevActivity::class.java))
        }
        requireView().findViewById<Button>(R.id.btnAdd).setOnClickListener {
            isshowpagescantag = false
            Thread.sleep(600)
            startActivity(Intent(activity, ScanBLEDevActivity::class.java))
        }

        requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener {
        }

        requireView().findViewById<TextView>(R.id.tvRefresh).setOnClickListener {
            // The spinner shown here is dismissed by initDeviceList when the response arrives or
            // the auth failure path runs.
            loading?.show()
            initDeviceList()
        }

        requireView().findViewById<ImageView>(R.id.imgScanQR)
            .setOnClickListener { checkprission() }

        // The adapter is given the same list the fragment mutates, so index positions passed back
        // in the callbacks index wifiDeviceInfoBeanList directly.
        wifiAdapter = RecyclerViewAdapter(
            context, wifiDeviceInfoBeanList,
            object : RecyclerViewAdapter.OnSelectDevDataListener {
                override fun onControlDevClick(iPosition: Int) {
                    // Only status 1 counts as online. Any other value shows a toast and sends
                    // nothing, leaving nowCkDeviceInfoBean unchanged.
                    if (wifiDeviceInfoBeanList[iPosition].status != 1) {
                        showToast(resources.getString(R.string.shebeiyilixian))
                        return
                    }
                    // The tapped device is kept; the later 62976 handling finds it again by the
                    // reply's iotId.
                    nowCkDeviceInfoBean = wifiDeviceInfoBeanList[iPosition]
                    // Nothing opens here. The next screen is opened from the 62976 branch of the
                    // WIFIMessageInfo handler once the device replies.
                    DemoApplication.getInstance().getProperties(nowCkDeviceInfoBean?.iotId)
                }

                override fun onIconDevClick(iPosition: Int) {
                }

                override fun onEditDevClick(iPosition: Int) {
                    // 获取到设备的信息
                    val deviceInfoBean = wifiDeviceInfoBeanList[iPosition]
                    // Opens the action menu whose codes are mapped in deviceSelectMenu.
                    deviceSelectMenu(deviceInfoBean)

                }
            })
        requireView().findViewById<RecyclerView>(R.id.my_vdevice_panel).apply {
            layoutManager = LinearLayoutManager(this@HomeFragment.context, RecyclerView.VERTICAL, false)
            adapter = wifiAdapter
        }
        // Dragging starts disabled through the false argument here and is disabled again after
        // each move, before the order is posted.
        wifiItemTouchCallback = CustomItemTouchCallback(
            wifiAdapter,
            false,
            object : CustomItemTouchCallback.OnMoveListener {
                // By now the adapter has rearranged the shared list, so setDrayWIFI can compare
                // each item's current index with its stored position.
                override fun onMoveOver(iPosition: Int) {
                    wifiItemTouchCallback!!.setDrag(false)
                    setDrayWIFI()
                }
            })
        wifiItemTouchHelper = ItemTouchHelper(wifiItemTouchCallback!!)
        wifiItemTouchHelper!!.attachToRecyclerView(requireView().findViewById(R.id.my_vdevice_panel))
        wifiAdapter.notifyDataSetChanged()
        loading = LoadingDialog(context, R.style.dialog_style)
        initDeviceList()
        // The receiver is registered once here and removed in onDestroy.
        reciverBand()
    }

    // 初始化数据
    fun initDeviceList() {
        Log.e(TAG, "获取设备列表。。。。。。。。。")
        // 获取设备列表
        val map = HashMap<String, Any>()
        // The parameter map is empty, so no parameters go with this request.
        val request = IoTRequestBuilder()
            .setScheme(Scheme.HTTPS)
            .setPath("/uc/listBindingByAccount")
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(map)
            .build()
        IoTAPIClientFactory().getClient().send(request, object : IoTCallback {

            override fun onFailure(request: IoTRequest, e: Exception) {
                ALog.d(TAG, "onFailure")
                // Only the exact message "request auth error." leads to logout. Every other
                // failure is only logged and the list stays as it was.
                if ("request auth error." == e.message) {
                    ThreadTools.runOnUiThread(Runnable {
                        loading?.dismiss()
                        logoutHttp()
                    })
                }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                ThreadTools.runOnUiThread(Runnable {
                    loading?.dismiss()
                    // The list is cleared before the code check, so any non-200 reply leaves it
                    // empty with the placeholder showing.
                    wifiDeviceInfoBeanList.clear()
                    val code1 = response.code
                    val msg1 = response.localizedMsg
                    if (code1 != 200) {

                        requireView().findViewById<LinearLayout>(R.id.llNoDev).visibility =
                            View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.my_vdevice_panel).visibility =
                            View.GONE
                        if (code1 == 401) {
                            // A 401 takes the same logout path as the auth-error failure above.
                            logoutHttp()
                        }
                        return@Runnable
                    }
                    val data = response.data
                    if (data != null) {
                        // If the data is not a JSONObject, nothing more happens: the list stays
                        // cleared and the views keep their previous visibility.
                        val dataJson = data as? JSONObject
                        if (dataJson != null) {
                            try {
                                // The device array sits under a nested "data" key of the response
                                // data. A missing key or a parse failure is caught below, after
                                // the list was already cleared.
                                Log.e(TAG, "onResponse: 获取到设备列表=" + dataJson)

                                // 获取所有的设备
                                val bindingDeviceList = JSON.parseArray(
                                    dataJson.getJSONArray("data").toString(),
                                    CKDeviceInfoBean::class.java
                                )
                                // Filtering keeps the server's order. For example, bindings [wifi
                                // A, other B, wifi C] become the list [A, C].
                                for (i in 0 until bindingDeviceList.size) {
                                    // 只保留 Product Key 匹配的设备
                                    if (bindingDeviceList[i].productKey.equals(
                                            ProductInfo.TYPE_OBREDEX_WIFI.strProductKey,
                                            true
                                        )
                                    ) {
                                        wifiDeviceInfoBeanList.add(bindingDeviceList[i])
                                    }

                                }
                                // Positions start at 1 and follow list order, so in the example
                                // above A gets 1 and C gets 2. setDrayWIFI later sends these
                                // values as fromOrder.
                                for (i in wifiDeviceInfoBeanList.indices) {
                                    wifiDeviceInfoBeanList[i].setiNowPosition(
                                        i + 1);   //重置排序位置
                                    Log.e(
                                        TAG,
                                        "setDrayWIFI: " + wifiDeviceInfoBeanList[i].iotId + ",nowOrder:" + (i + 1)
                                    )
                                }

                                // 更新界面
                                if (wifiDeviceInfoBeanList.size > 0) {
                                    requireView().findViewById<LinearLayout>(R.id.llNoDev).visibility =
                                        View.GONE
                                    requireView().findViewById<RecyclerView>(R.id.my_vdevice_panel).visibility =
                                        View.VISIBLE
                                } else {
                                    requireView().findViewById<LinearLayout>(R.id.llNoDev).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<RecyclerView>(R.id.my_vdevice_panel).visibility =
                                        View.GONE
                                }
                                // A full refresh is needed because the whole list was replaced.
                                wifiAdapter.notifyDataSetChanged()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
            }
        })
    }

    /**
     * Delivered on the main thread by EventBus. iCode 1 reloads the list and every other code is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(messageInfo: MessageInfo) {

        if (messageInfo.iCode == 1) {
            initDeviceList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated once with no parent and cached. Later calls return the same view, so the
        // listeners and adapter set up in initUI stay attached when the fragment's view is
        // recreated.
        if (!::viewParent.isInitialized) {
            viewParent = inflater.inflate(R.layout.fragment_home, null)
        }
        return viewParent
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the EventBus and receiver registrations made on the first view creation, one for
        // each.
        EventBus.getDefault().unregister(this)
        requireContext().unregisterReceiver(mBroadcastReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the first view creation sets anything up. Because onCreateView returns the cached
        // view, later creations find the earlier setup already in place.
        if (isFirstShow) {
            loadingProgressDialog = LoadingProgressDialog(context, R.style.dialog_style)
            areaOTAProgressWindow = AreaOTAProgressWindow(context, R.style.ASlideDialog)
            // Published for getInstance before initUI runs.
            homeFragment = this
            initUI()
            isFirstShow = !isFirstShow
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 特殊处理下升级情况
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(wifiMessageInfo: WIFIMessageInfo) {
        // Dispatches Wi-Fi device events by iCode. 61440 updates a listed device's status and
        // 61952 can remove a device. 62976 either records upgrade state or opens the device named
        // in the reply. 63233 acts on strParam only after an upgrade has been marked finished. Any
        // other code is ignored.
        when (wifiMessageInfo.iCode) {
            // 设备在线状态
            61440 -> {
                // Devices are matched by iotId ignoring case, and only the first match is
                // considered.
                for (i in wifiDeviceInfoBeanList.indices) {
                    if (wifiDeviceInfoBeanList[i].iotId.equals(wifiMessageInfo.strIotID, true)) {
                        // The status applies only when the event's lParam is newer than the stored
                        // timestamp, so an older event arriving late cannot overwrite a newer
                        // status. For example, with 1000 stored, an event at 900 is dropped and
                        // one at 1100 applies and stores 1100. An equal timestamp is dropped too.
                        if (wifiDeviceInfoBeanList[i].getlLastUpdateStatusTimeStamp() < wifiMessageInfo.lParam)   //比上次的设备状态的时间戳大，才更新状态
                        {
                            wifiDeviceInfoBeanList[i].status = wifiMessageInfo.iParam
                            wifiDeviceInfoBeanList[i].setlLastUpdateStatusTimeStamp(wifiMessageInfo.lParam)
                            wifiAdapter.notifyItemChanged(i)
                        }
                        break
                    }
                }
            }
            // 设备被删除
            61952 -> {
                // Only events whose blParam is false remove anything. With true, the event changes
                // nothing.
                if (!wifiMessageInfo.blParam) {
                    for (i in wifiDeviceInfoBeanList.indices) { //有可能删除设备
                        if (wifiDeviceInfoBeanList[i].iotId.equals(wifiMessageInfo.strIotID, true)) {
                            // The loop stops at the first match, so no index is used after the
                            // list shrinks.
                            wifiDeviceInfoBeanList.removeAt(i)
                            wifiAdapter.notifyDataSetChanged()
                            break
                        }
                    }
                    // 更新界面
                    if (wifiDeviceInfoBeanList.size > 0) {
                        // The placeholder is toggled even when no device matched, so it always
                        // reflects the list's current size.
                        requireView().findViewById<LinearLayout>(R.id.llNoDev).visibility =
                            View.GONE
                        requireView().findViewById<RecyclerView>(R.id.my_vdevice_panel).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llNoDev).visibility =
                            View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.my_vdevice_panel).visibility =
                            View.GONE
                    }

                    wifiAdapter.notifyDataSetChanged()

                }
            }

            62976 -> {
                // Returns before any device lookup, so nowCkDeviceInfoBean and the upgrade flags
                // other than isupgradeoverwifi stay as they were.
                if (wifiMessageInfo.iParam == 1)    //正在升级
                {
                    this.isupgradeoverwifi = 1;
                    showToast(resources.getString(R.string.shengjizhong))
                    return
                }
                if (wifiMessageInfo.iParam == 2)    //升级完成
                {
                    // Setting state 2 here enables the 63233 branch, and this flag allows it to
                    // use a firmware code from strParam.
                    this.isupgradedicontent = true
                    this.isupgradeoverwifi = 2;   // 准备读取固件码信息
                    return
                }
                // The reply names its device, which is found by iotId wherever a reload or a
                // reorder has put it; a device no longer listed opens nothing.
                nowCkDeviceInfoBean = wifiDeviceInfoBeanList.firstOrNull { it.iotId.equals(wifiMessageInfo.strIotID, true) } ?: return
                // Any other iParam opens the device. Resetting the state to 0 disables the 63233
                // branch until the next completion event.
                loading?.show()
                isupgradeoverwifi = 0
                // When pagetag equals the iotId, the single-pack screen opens with no version or
                // firmware check, and the spinner shown just above is dismissed first.
                if (pagetag.equals(nowCkDeviceInfoBean?.iotId)) {
                    loading?.dismiss()
                    startActivity(
                        Intent(
                            context,
                            SinglePackInfoActivity::class.java
                        ).putExtra("devID", nowCkDeviceInfoBean?.iotId)
                            .putExtra("devN", nowCkDeviceInfoBean?.deviceName)
                            .putExtra("ctrTypeBLE", false)
                    )
                    return
                }
                // Otherwise getdeviceversion runs with check type 0, which leads to Checkversion
                // with bUpgradeNow false.
                getdeviceversion(nowCkDeviceInfoBean!!, 0, 0, "")
            }

            63233 -> {
                // Acts only after a completion event set state 2. In every other state the event
                // is ignored.
                if (isupgradeoverwifi == 2) {
                    // strParam "2" reruns the normal version check for the current device,
                    // whatever isupgradedicontent holds.
                    if (wifiMessageInfo.strParam.equals("2")) {
                        getdeviceversion(nowCkDeviceInfoBean!!, 0, 0, "")
                        return;
                    }
                    // A non-empty strParam is taken as the firmware code, but only while
                    // isupgradedicontent is true.
                    if (wifiMessageInfo.strParam != null && wifiMessageInfo.strParam != "") {
                        if (!isupgradedicontent)
                        {
                            return;
                        }
                        upgradecode = wifiMessageInfo.strParam
                        // The read request is built with the arguments exactly as given and sent
                        // to the current device before the resume dialog appears.
                        val data = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "1A00", "00")
                        DemoApplication.getInstance().StartSendDataByIotIdTimeOutByCtrType(
                            nowCkDeviceInfoBean?.iotId,
                            data,
                            false,
                            false
                        )
                        // Confirming this dialog resumes the upgrade with the stored code through
                        // getdeviceversion with types 1 and 1.
                        editFirmwareInfo3(resources.getString(R.string.shengjiweiwancheng), upgradecode)
                        Log.e(TAG, "onReceiveMessageInfo: ---------------")
                        return
                    }
                    if (true == isupgradedicontent)    //升级码 数据不存在，输入升级码
                    {
                        // With no code in strParam, the user is asked to type one. bWhiteOrUpgrade
                        // is false, so cancelling that dialog opens nothing.
                        editFirmwareInfo(resources.getString(R.string.shengjiweiwancheng), false)
                        Log.e(TAG, "onReceiveMessageInfo: +++++++++++++++")
                    }
                }
            }
        }
    }

    // 删除某个设备
    private fun removeDeviceByIotID(strIotID: String) {
        // Asks for confirmation. Only the confirm callback unbinds, and the text it receives is
        // ignored.
        AreaAddWindowHint(
            context,
            R.style.ASlideDialog,
            resources.getString(R.string.xitongtishi),
            object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(text: String?) {
                    unBindEwayInfoByALi(strIotID)   // 删除
                }

                override fun cancelListener() {
                }
            },
            resources.getString(R.string.shanchutishi),
            false
        )
            .show()
    }

    private fun reciverBand() {
        // Both actions reach one receiver, registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        val intentFilter = IntentFilter()
        intentFilter.addAction(
            "SCAN_QR"
        )
        intentFilter.addAction("BIND_DEV_SUCCESS")
        // context!! throws when the fragment is not attached. Here it runs from initUI inside
        // onViewCreated.
        context!!.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    // 解绑设备
    private fun unBindEwayInfoByALi(strIotID: String) {
        // 解绑设备
        val map = HashMap<String, Any>()
        // Unbinds the account from the device by iotId. On success the list is reloaded from the
        // server rather than the row being removed locally. On a non-200 reply the server message
        // is shown.
        map["iotId"] = strIotID

        val request = IoTRequestBuilder()
            .setScheme(Scheme.HTTPS)
            .setPath("/uc/unbindAccountAndDev")
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(map)
            .build()
        IoTAPIClientFactory().getClient().send(request, object : IoTCallback {
            override fun onFailure(request: IoTRequest, e: Exception) {
                ThreadTools.runOnUiThread(Runnable {
                    showToast(e.message!!)
                })
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                val code1 = response.code
                val msg1 = response.localizedMsg
                ThreadTools.runOnUiThread(Runnable {
                    if (code1 != 200) showToast(msg1)
                    else {
                        initDeviceList()
                    }
                })
            }
        })
    }

    /**
     * The device the current tap, upgrade or dialog flow works on. It is set by a tap on an online
     * device and replaced by the listed device matching a 62976 reply. The !! reads below assume
     * one of these has happened.
     */
    var nowCkDeviceInfoBean: CKDeviceInfoBean? = null

    /**
     * Shows the firmware summary. Confirming opens the OTA log screen for the current device with
     * its name, the stored software version, the tag "wifi" and the firmware data as extras.
     * Cancelling does nothing.
     */
    private fun sureUpgradeByNow(
        strUpgradeMsg: String,
        upgradeData: ResultFirmwareInfo.DataBean
    ) {
        AreaDownloadFirmwareWindow(
            context,
            R.style.ASlideDialog,
            strUpgradeMsg,
            object : AreaDownloadFirmwareWindow.PeriodListener {
                override fun refreshListener() {
                    startActivity(
                        Intent(
                            context,
                            OTALogActivity::class.java
                        ).putExtra("strNowDevIotId", nowCkDeviceInfoBean?.iotId)
                            .putExtra("strNowDevName", nowCkDeviceInfoBean?.deviceName)
                            .putExtra("tag", "wifi")
                            .putExtra("devicebinversion", nowdevicebinversion)
                            .putExtra("jsonFirmwareInfo", upgradeData)
                    )
                }

                override fun cancelListener() {
                }
            }).show()
    }

    /**
     * Prompts for a new nickname, prefilled with the current one and passed the ascii edit type
     * and 15. An unchanged name is ignored and an empty one gets a toast. Otherwise the nickname
     * is sent with a null groupId, and success reloads the list.
     */
    private fun reSetName(deviceInfoBean: CKDeviceInfoBean) {
        val nickName = deviceInfoBean.nickName
        AreaAddWindow(
            context,
            R.style.ASlideDialog,
            getString(R.string.chong_mingming),
            object : AreaAddWindow.PeriodListener {
                override fun refreshListener(text: String?) {
                    if (text == deviceInfoBean.nickName)
                        return
                    if (text == "") {
                        mHandler.post(Runnable {
                            showToast(getString(R.string.xin_mingcheng))
                        })
                        return
                    }
                    loading?.show()
                    // 重新命名
                    val map = HashMap<String, Any?>()
                    map["groupId"] = null
                    map["iotId"] = deviceInfoBean.iotId
                    map["nickName"] = text
                    val request = IoTRequestBuilder()
                        .setScheme(Scheme.HTTPS)
                        .setPath("/uc/setDeviceNickName")
                        .setApiVersion("1.0.2")
                        .setAuthType("iotAuth")
                        .setParams(map)
                        .build()
                    IoTAPIClientFactory().getClient().send(request, object : IoTCallback {
                        override fun onFailure(request: IoTRequest, e: Exception) {
                            // Failure work is posted to mHandler so the spinner and toast are
                            // handled on its looper.
                            mHandler.post(Runnable {
                                loading?.dismiss()
                                showToast(e.message.toString())
                            })
                        }

                        override fun onResponse(request: IoTRequest, response: IoTResponse) {
                            loading?.dismiss()
                            val code1 = response.code
                            val msg1 = response.localizedMsg
                            if (code1 != 200)
                                mHandler.post(Runnable {
                                    // 重命名失败

                                    showToast(msg1)

                                })
                            else {
                                mHandler.post(Runnable {
                                    initDeviceList()
                                })
                            }

                        }
                    })
                }

                override fun cancle() {
                }
            },
            nickName,
            "edit_type_ascii",
            15
        ).show()
    }

    /**
     * Opens the QR scanner only if camera permission is already granted; otherwise only a toast is
     * shown. The scan flag is raised first so the SCAN_QR broadcast that follows is accepted.
     */
    private fun checkprission() {
        val permission1 =
            ContextCompat.checkSelfPermission(
                AlcsPalSdk.mContext,
                "android.permission.CAMERA"
            )
        if (PackageManager.PERMISSION_GRANTED == permission1) {
            isshowpagescantag = true
            startActivityForResult(Intent(context, CaptureActivity::class.java), 1)
        } else {
            showToast(resources.getString(R.string.quanxian))
        }
    }

    /**
     * Maps the menu codes: 0 renames, 1 creates a share code, 2 shows a toast only and 3 removes
     * after confirmation. Any other code does nothing. The device's owned flag is handed to the
     * dialog.
     */
    private fun deviceSelectMenu(deviceInfoBean: CKDeviceInfoBean) {

        SelectMenuWindowDialog(
            context,
            R.style.BottomDialog,
            deviceInfoBean.owned,
            object : SelectMenuWindowDialog.PeriodListener {
                override fun refreshListener(iCode: Int) {
                    when (iCode) {
                        1 -> {
                            //触发创建分享码
                            CreateShareCode(deviceInfoBean)
                        }
                        2 -> showToast(resources.getString(R.string.guanlianniu))
                        3 -> removeDeviceByIotID(deviceInfoBean.iotId)
                        0 -> reSetName(deviceInfoBean)
                    }
                }
            }
        ).show()
    }

    // 创建分享码
    private fun CreateShareCode(deviceInfoBean: CKDeviceInfoBean) {
        // Requests a share QR key for this one device with an empty scene list. On code 200 the
        // qrKey and the device's nickname, iotId and name go to ShareDeviceActivity. If the data
        // has no qrKey, the JSONException is caught and nothing opens.
        loading!!.show()
        val map = HashMap<String, Any>()
        val iotIdList = ArrayList<String>()
        val sceneIdList = ArrayList<String>()
        iotIdList.add(deviceInfoBean.iotId)
        map["iotIdList"] = iotIdList
        map["sceneIdList"] = sceneIdList
        val request = IoTRequestBuilder()
            .setPath("/uc/generateShareQrCode")
            .setApiVersion("1.0.6")
            .setAuthType("iotAuth")
            .setParams(map)
            .build()
        IoTAPIClientFactory().getClient().send(request, object : IoTCallback {
            override fun onFailure(request: IoTRequest, e: Exception) {
                mHandler.post(Runnable {
                    loading!!.dismiss()
                    showToast(e.message.toString())
                })
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                ALog.d(TAG, "onResponse registerVirtualDevice")
                loading!!.dismiss()
                val code1 = response.code
                val msg1 = response.localizedMsg
                if (code1 != 200) {
                    mHandler.post(Runnable {
                        showToast(msg1)
                    })
                } else {
                    try {
                        val dataJson = response.data as JSONObject
                        val intent = Intent(activity, ShareDeviceActivity::class.java)
                        intent.putExtra("qrKey", dataJson.getString("qrKey"))
                        intent.putExtra("nickName", deviceInfoBean.nickName)
                        intent.putExtra("iotId", deviceInfoBean.iotId)
                        intent.putExtra("deviceName", deviceInfoBean.deviceName)
                        startActivity(intent)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    // 检测固件信息
    private fun Checkversion(
        deviceInfoBean: CKDeviceInfoBean,
        hardwareVersion: String,
        softwareVersion: String,
        bUpgradeNow: Boolean  //兼容重新升级与第一次固件升级
    ) {
        // Asks the firmware service whether newer firmware exists for these hardware and software
        // versions. iCode 1 means there is an update: the message lists version, size and remarks,
        // and upgradecode takes the firmware's code. Any other success code opens the single-pack
        // screen. On error, -1 shows the wuwangluotips toast and any other code opens the
        // single-pack screen.
        HttpHelperByUser.getInstance().getnewversion(
            activity as BaseActivity,
            0,
            "zh",
            hardwareVersion,
            softwareVersion,
            bUpgradeNow,
            object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    loading?.dismiss()
                    if (iCode == 1) {
                        // 弹出 升级有固件更新
                        val jsonFirmwareInfo = strResultInfo as ResultFirmwareInfo?
                        val firmwareSize =
                            String.format("%.2f", jsonFirmwareInfo!!.data.fileSize / (1024 * 1024f))
                        // fileSize is treated as bytes, divided by 1,048,576 and formatted to two
                        // decimals, so 3,145,728 gives "3.00MB". Formatting uses the default
                        // locale, which may print a decimal comma.
                        val firmwareSizeTotal = "${firmwareSize}MB"
                        var strUpdateRemark: String? = jsonFirmwareInfo.data.remarks
                        // Null or empty remarks fall back to the xiufuyizhi string.
                        if (strUpdateRemark == null || strUpdateRemark == "") {
                            strUpdateRemark = resources.getString(R.string.xiufuyizhi)
                        }
                        val strUpgradeMsg =
                            resources.getString(R.string.zuixinbanben2) + jsonFirmwareInfo.data.version1 + ";" +
                                    "\n·" + resources.getString(R.string.wenjiandaxiao2) + firmwareSizeTotal + ";" +
                                    "\n·" + resources.getString(R.string.gengxinleirong2) + strUpdateRemark + "。"

                        // 开始更新
                        upgradecode = jsonFirmwareInfo.data.code
                        // bUpgradeNow true goes straight to the download dialog. False first shows
                        // the new-version prompt, whose cancel opens the single-pack screen.
                        if (bUpgradeNow) {
                            sureUpgradeByNow(strUpgradeMsg, jsonFirmwareInfo.data!!)
                        } else {
                            editFirmwareInfo2(
                                resources.getString(R.string.newversiopntip),
                                true,
                                strUpgradeMsg,
                                jsonFirmwareInfo.data!!
                            )
                        }
                    } else {
                        startActivity(
                            Intent(
                                context,
                                SinglePackInfoActivity::class.java
                            ).putExtra("devID", deviceInfoBean.iotId)
                                .putExtra("devN", deviceInfoBean.deviceName)
                                .putExtra("ctrTypeBLE", false)
                        )
                    }
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    loading?.dismiss()
                    if (iCode == -1)  //无网络
                    {
                        Toast.makeText(
                            AlcsPalSdk.mContext,
                            resources.getString(R.string.wuwangluotips),
                            Toast.LENGTH_SHORT
                        ).show()

                    } else {
                        startActivity(
                            Intent(
                                context,
                                SinglePackInfoActivity::class.java
                            ).putExtra("devID", deviceInfoBean.iotId)
                                .putExtra("devN", deviceInfoBean.deviceName)
                                .putExtra("ctrTypeBLE", false)
                        )
                    }

                }
            })
    }

    // 到 服务器人获取 固件信息  某个特定的版本
    private fun getFirmwareInfo(strCode: String) {
        // Looks up one firmware by its code and, on each success callback, goes to the download
        // dialog whatever iCode holds. The size line is built as in Checkversion. Errors show code
        // and text in a toast.
        HttpHelperByUser.getInstance().getFirmwareInfoByValue(
            activity as BaseActivity,
            strCode,
            "",
            "",
            object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    // 弹出 升级有固件更新
                    val jsonFirmwareInfo = strResultInfo as ResultFirmwareInfo?
                    val firmwareSize =
                        String.format("%.2f", jsonFirmwareInfo!!.data.fileSize / (1024 * 1024f))
                    val firmwareSizeTotal = "${firmwareSize}MB"
                    var strUpdateRemark: String? = jsonFirmwareInfo.data.remarks
                    if (strUpdateRemark == null || strUpdateRemark == "") {
                        strUpdateRemark = resources.getString(R.string.xiufuyizhi)
                    }
                    val strUpgradeMsg =
                        resources.getString(R.string.zuixinbanben2) + jsonFirmwareInfo.data.version1 + ";" +
                                "\n·" + resources.getString(R.string.wenjiandaxiao2) + firmwareSizeTotal + ";" +
                                "\n·" + resources.getString(R.string.gengxinleirong2) + strUpdateRemark + "。"
                    // 开始更新
                    sureUpgradeByNow(strUpgradeMsg, jsonFirmwareInfo.data)
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast("$iCode : $strErrorInfo")
                }
            })
    }

    // 获取设备租赁信息
    private fun getGetLease() {
        HttpHelperByUser.getInstance().GetLease(
            activity as BaseActivity,
            "zh",
            nowCkDeviceInfoBean!!.deviceName,
            object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    loading?.dismiss()
                }
            })
    }

    // 获取设备软硬件版本信息
    private fun getdeviceversion(
        deviceInfoBean: CKDeviceInfoBean,
        iCheckType: Int,  //0-> 检测固件版本 1 ->手动输入升级码启动升级
        iUpgradeNowType: Int,   // 1 ->直接开始升级
        strCode: String
    ) {
        // Reads the device's versions by device name, stores hardware and internal software
        // versions in shared preferences and keeps softwareVersion for the OTA screen. Check type
        // 0 runs Checkversion with bUpgradeNow false. Otherwise, upgrade type 0 looks up firmware
        // by strCode and type 1 runs Checkversion with true, where strCode is not used. For
        // example, the entry dialog's (1, 0, code) reaches getFirmwareInfo, and the resume
        // dialog's (1, 1, code) reaches Checkversion.
        HttpHelperByUser.getInstance().getBMSPACKInfoByDeviceName(
            activity as BaseActivity,
            deviceInfoBean.deviceName,
            object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    FirstDataAnalysisHelper.getInstance()
                        .getDeviceStateByDevID(deviceInfoBean.iotId)
                    val jsonFirmwareInfo = strResultInfo as ResultDeviceVerInfo?
                    nowdevicebinversion = jsonFirmwareInfo!!.data.softwareVersion
                    DemoApplication.getInstance().saveValueBySharedPreferences(
                        "HardwareVersion",
                        jsonFirmwareInfo.data.hardwareVersion
                    )
                    DemoApplication.getInstance().saveValueBySharedPreferences(
                        "SoftVersion",
                        jsonFirmwareInfo.data.internalSoftwareVersion
                    )
                    if (iCheckType == 0) {
                        // 这里检测固件信息
                        Checkversion(
                            deviceInfoBean,
                            jsonFirmwareInfo.data.hardwareVersion,
                            jsonFirmwareInfo.data.internalSoftwareVersion,
                            false
                        )
                    } else {
                        if (iUpgradeNowType == 0) {     //输入版本码
                            getFirmwareInfo(strCode)   //获取固件信息
                        } else {
                            Checkversion(
                                deviceInfoBean,
                                jsonFirmwareInfo.data.hardwareVersion,
                                jsonFirmwareInfo.data.internalSoftwareVersion,
                                true
                            )
                        }
                    }


                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    loading?.dismiss()
                    // Errors split as in Checkversion: -1 shows the wuwangluotips toast, and any
                    // other code falls through to the single-pack screen.
                    if (iCode == -1) {
                        Toast.makeText(
                            AlcsPalSdk.mContext,
                            resources.getString(R.string.wuwangluotips),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        startActivity(
                            Intent(
                                context,
                                SinglePackInfoActivity::class.java
                            ).putExtra("devID", deviceInfoBean.iotId)
                                .putExtra("devN", deviceInfoBean.deviceName)
                                .putExtra("ctrTypeBLE", false)
                        )
                    }

                }
            })
    }

    // 输入固件码对话框
    private fun editFirmwareInfo(strInfoTitle: String, bWhiteOrUpgrade: Boolean) {
        // Code entry dialog, passed the number edit type and 7. A valid code is stored in
        // upgradecode and looked up through getdeviceversion with types 1 and 0. Cancelling opens
        // the single-pack screen only when bWhiteOrUpgrade is true.
        AreaAddWindow(
            context,
            R.style.ASlideDialog,
            strInfoTitle,
            object : AreaAddWindow.PeriodListener {
                override fun refreshListener(text: String?) {
                    // Entries shorter than 7 characters are refused, so "123456" shows the toast
                    // and nothing is looked up.
                    if (text.equals("") || text!!.length < 7) {
                        showToast("请输入7位固件码")
                        return
                    }
                    upgradecode = text;
                    getdeviceversion(
                        nowCkDeviceInfoBean!!,
                        1,
                        0,
                        text
                    )
                }

                override fun cancle() {

                    if (bWhiteOrUpgrade) {
                        startActivity(
                            Intent(
                                context,
                                SinglePackInfoActivity::class.java
                            ).putExtra("devID", nowCkDeviceInfoBean?.iotId)
                                .putExtra("devN", nowCkDeviceInfoBean?.deviceName)
                                .putExtra("ctrTypeBLE", false)
                        )
                    }
                }
            },
            "",
            "edit_type_number",
            7
        ).show()
    }

    // 新版本提示对话框
    private fun editFirmwareInfo2(
        strInfoTitle: String,
        bWhiteOrUpgrade: Boolean,
        strUpgradeMsg: String,
        jsonFirmwareInfo: ResultFirmwareInfo.DataBean
    ) {
        // Prompt that an update exists. Confirming moves on to the download dialog with the same
        // message and firmware data, and the typed text is ignored. Cancelling opens the
        // single-pack screen when bWhiteOrUpgrade is true, as it is when Checkversion calls this.
        AreanotitalWindow(
            context,
            R.style.ASlideDialog,
            strInfoTitle,
            object : AreanotitalWindow.PeriodListener {
                override fun refreshListener(text: String?) {
                    sureUpgradeByNow(strUpgradeMsg, jsonFirmwareInfo)
                }

                override fun cancle() {
                    if (bWhiteOrUpgrade) {
                        startActivity(
                            Intent(
                                context,
                                SinglePackInfoActivity::class.java
                            ).putExtra("devID", nowCkDeviceInfoBean?.iotId)
                                .putExtra("devN", nowCkDeviceInfoBean?.deviceName)
                                .putExtra("ctrTypeBLE", false)
                        )
                    }
                }
            },
            "",
            "edit_type_number",
            7
        ).show()
    }

    // 升级未完成提示对话框
    private fun editFirmwareInfo3(strInfoTitle: String, upgradecode: String) {
        // Offers to resume an unfinished upgrade with the code read from the event. Confirming
        // stores it and calls getdeviceversion with types 1 and 1, which ends in Checkversion with
        // bUpgradeNow true. Cancelling dismisses the spinner and opens the single-pack screen.
        AreanotitalWindow(
            context,
            R.style.ASlideDialog,
            strInfoTitle,
            object : AreanotitalWindow.PeriodListener {
                override fun refreshListener(text: String?) {
                    // The parameter shadows the field of the same name, so the field is written
                    // through the qualified this.
                    this@HomeFragment.upgradecode = upgradecode;
                    getdeviceversion(
                        nowCkDeviceInfoBean!!,
                        1,
                        1,
                        upgradecode
                    )
                }

                override fun cancle() {
                    loading?.dismiss()
                    startActivity(
                        Intent(
                            context,
                            SinglePackInfoActivity::class.java
                        ).putExtra("devID", nowCkDeviceInfoBean?.iotId)
                            .putExtra("devN", nowCkDeviceInfoBean?.deviceName)
                            .putExtra("ctrTypeBLE", false)
                    )
                }
            },
            "",
            "edit_type_number",
            7
        ).show()
    }

    // 退出登录
    private fun logoutHttp() {
        // Reached after an auth-error failure or a 401 from the list call. On success auto-login
        // is switched off, the login screen starts in a new task with the old task cleared, and
        // the host activity finishes. On error only a toast is shown.
        HttpHelperByUser.getInstance().logoutUser(
            activity as BaseActivity,
            object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    // 退出登录成功
                    DemoApplication.getInstance()
                        .saveBooleanBySharedPreferences("SHARED_AUTO_LOGIN", false)
                    val intent = Intent(context, MyLoginActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent); //调用登录信息。
                    requireActivity().finish()
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast("$iCode : $strErrorInfo")
                }
            })
    }

    private fun showToast(text: String) {
        // Posting to the UI thread lets callback threads call this. The context is read when the
        // toast runs.
        ThreadTools.runOnUiThread(Runnable {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        })
    }

    private fun showtopmessage(text: String) {
        val areadailog = OtatopDailog(context, R.style.ASlideDialog, "日志")
        if (!areadailog.isShowing()) {
            areadailog.show()
        }
        areadailog.setmessage(text)
    }

    // 获取设备固件升级进度
    private fun getdeviceotainfo(strIotID: String, strProductKey: String, strDeviceName: String) {
        val map = HashMap<String, Any>()
        map["iotId"] = strIotID
        map["productKey"] = strProductKey
        map["deviceName"] = strDeviceName
        map["moduleName"] = "default"

        val request = IoTRequestBuilder()
            .setScheme(Scheme.HTTPS)
            .setPath("/living/ota/progress/get")
            .setApiVersion("1.0.0")
            .setAuthType("iotAuth")
            .setParams(map)
            .build()
        IoTAPIClientFactory().getClient().send(request, object : IoTCallback {
            override fun onFailure(request: IoTRequest, e: Exception) {
                ThreadTools.runOnUiThread {
                    showToast(e.message!!)
                }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                val code1 = response.code
                val msg1 = response.localizedMsg
                ThreadTools.runOnUiThread {
                    if (code1 != 200) showToast(msg1!!)
                    else {
                        Log.e(TAG, "onResponse: " + response.toString() + "//" + response.data)
                        showtopmessage(response.data.toString())

                    }
                }
            }
        })
    }

    /*****************************WIFI相关功能********************************/

    private fun setDrayWIFI() {
        // 把当前排序提交到服务器
        val nowOrderInfo = ArrayList<HashMap<String, Any>>()
        // Sends the whole list as the new order. Each entry carries its stored position as
        // fromOrder and its index plus one as toOrder. For example, dragging C to the top of
        // [A(1), B(2), C(3)] gives [C, A, B] and the pairs C 3→1, A 1→2, B 2→3. The stored
        // positions are not changed here; the reload that follows renumbers them.
        for (i in wifiDeviceInfoBeanList.indices)
        {
            val ItemHashMap = HashMap<String, Any>()
            ItemHashMap["iotId"] = wifiDeviceInfoBeanList[i].iotId as String
            ItemHashMap["fromOrder"] = wifiDeviceInfoBeanList[i].getiNowPosition()
            ItemHashMap["toOrder"] = i + 1
            nowOrderInfo.add(ItemHashMap)

        }
        for (i in nowOrderInfo.indices)
        {
            Log.e(
                TAG,
                "setDrayWIFI: " + nowOrderInfo[i]["iotId"] + ",fromOrder:" + nowOrderInfo[i]["fromOrder"] + ",toOrder:" + nowOrderInfo[i]["toOrder"]
            )
        }
        val map = HashMap<String, Any>()
        // All pairs are sent in one request under sortDeviceDTOList.
        map["sortDeviceDTOList"] = nowOrderInfo


        val request = IoTRequestBuilder()
            .setPath("/uc/sortDevices")
            .setApiVersion("1.0.6")
            .setScheme(Scheme.HTTPS)
            .setAuthType("iotAuth")
            .setParams(map)
            .build()
        IoTAPIClientFactory().getClient().send(request, object : IoTCallback {
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                mHandler.post {
                    Log.e(TAG, "run: 排序发送失败")
                    // Failure and every response both reload the list, so the shown order ends up
                    // as the server returns it.
                    initDeviceList()
                }
            }

            override fun onResponse(ioTRequest: IoTRequest, ioTResponse: IoTResponse) {
                mHandler.post {
                    Log.e(TAG, "run: " + ioTResponse.code)
                    if (ioTResponse.code == 200) {
                        Log.e(TAG, "run: 排序发送成功")
                    } else {
                        Log.e(TAG, "run: 排序发送失败")
                    }
                    initDeviceList()
                }
            }
        })
    }

}
