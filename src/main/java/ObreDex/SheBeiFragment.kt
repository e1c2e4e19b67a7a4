/*
 * Shows and edits one connected device's settings: it fills labels from a per-device state cache,
 * sends hex-encoded read and write commands through the hosting activity's singleton, and
 * refreshes labels when broadcasts report a command's result. Click handlers open a date-time
 * picker, a number entry or a protocol menu. Their listeners encode the chosen value as hex,
 * record its command code as pending and send a write. The broadcast receiver is registered in
 * onViewCreated and removed in onDestroyView; it confirms a pending write by re-reading the same
 * code, updates labels for read results, and walks the activity's query list one code at a time
 * until it is empty. The firmware version comes separately from a cloud API request.
 */
package ObreDex

import ObreDex.data.CreateCtrDataHelper
import ObreDex.data.DataVolume
import ObreDex.data.FirstDataAnalysisHelper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.log.ALog
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

import alterio.data.NibianqidataInfo
import alterio.myView.AddMenuWindowDialog
import alterio.myView.AreaAddWindow
import alterio.myView.SelectDateTimeWindow

class SheBeiFragment : Fragment(), View.OnClickListener {
    /**
     * Inflated only once in onCreateView and returned again whenever the fragment's view is
     * recreated, so widgets keep their listeners and text between recreations.
     */
    lateinit var viewParent: View
    /**
     * Guards one-time setup in onViewCreated: click listeners and the date-time dialog are created
     * only on the first view creation, which works because the same view object is returned each
     * time.
     */
    private var isFirstShow = true
    private val TAG = "SheBeiFragment"
    private var handler = Handler()
    /**
     * Assigned in the same first-show block that attaches the click listeners, so no click can
     * reach setdingshikaishi before it exists.
     */
    private lateinit var selectDateTimeWindow: SelectDateTimeWindow

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with a null parent, so the XML layout params of the layout root are not
        // applied; the check keeps the first inflated view for every later call.
        if (!this::viewParent.isInitialized) {
            viewParent = inflater.inflate(R.layout.fragment_shebei, null)
        }
        return viewParent
    }

    /**
     * Receives the picked date and time from the dialog and writes it under strType, which also
     * becomes the pending code that onReceive waits to see confirmed.
     */
    private val selectDateTimeListener = object : SelectDateTimeWindow.PeriodListener {
        override fun refreshListener(iValue: IntArray, strType: String) {
            strNowCtrCmd = strType
            // 年(减2000)、月、日、时、分，秒固定为0，均为两位十六进制
            var strCmd =
                String.format("%02X", iValue[0] - 2000)
            strCmd += String.format("%02X", iValue[1])
            strCmd += String.format("%02X", iValue[2])
            strCmd += String.format("%02X", iValue[3])
            strCmd += String.format("%02X", iValue[4])
            // Worked example: hour 13 and minute 7 add "0D" and "07", and the fixed seconds add
            // "00"; six two-digit fields give 12 hex characters when each value is within 0–255.
            strCmd += String.format("%02X", 0)
            // The two address arguments are 0, 0 in every write and read built in this class.
            val strCtrCmd1 = CreateCtrDataHelper.getWriteDataByLocNumber(
                0,
                0,
                strNowCtrCmd,
                strCmd
            )
            // Every write here passes false as the second argument; reads pass
            // isInitedDataByPage(TAG) instead.
            SinglePackInfoActivity.getInstance().SendCmdData(
                strCtrCmd1,
                false
            )
        }
    }
    /**
     * Code of the write awaiting confirmation, empty when there is none. Each write path sets it
     * before sending, and onReceive clears it when a set-command broadcast with the same action
     * arrives. A second write sent before confirmation replaces it, so only the last one is
     * confirmed.
     */
    private var strNowCtrCmd = ""
    private val runnableTime = object : Runnable {
        override fun run() {
        }
    }
    /**
     * This fragment's own list, which onRefresh clears; the lease codes added in onViewCreated and
     * the query chain in onReceive use the activity's list of the same name.
     */
    var sheBeiFragmentQueryList: ArrayList<String> = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isFirstShow) {
            isFirstShow = false
            initView()
            //设置选择日期和时间的dialog
            selectDateTimeWindow =
                SelectDateTimeWindow(context, R.style.ASlideDialog, "", selectDateTimeListener)
        }
        // Runs on every view creation, including when the retained view is reattached, so labels
        // are refilled from the cache and the receiver is registered again; onDestroyView
        // unregisters it to keep the pair balanced.
        initData()
        reciverBand()
        if (SinglePackInfoActivity.getInstance().isCtrTypeBLE()) {
            updateVerInfo()
        } else {
            updateVerInfo()
        }
        // Shows the lease end time the activity already holds when the device is leased; the 000E
        // broadcast refreshes it later.
        if (SinglePackInfoActivity.getInstance().zuling) {
            val tvLeaseTime: TextView = requireView().findViewById(R.id.tvleasetime)
            tvLeaseTime.text = SinglePackInfoActivity.getInstance().leanceendtime
        }
        // For leasing devices the two lease codes are appended to the activity's query list, so
        // the chain in onReceive reads them after any codes already queued.
        if (SinglePackInfoActivity.getInstance().iszulingdevice) {
            SinglePackInfoActivity.getInstance().sheBeiFragmentQueryList.add("000F")
            SinglePackInfoActivity.getInstance().sheBeiFragmentQueryList.add("000E")
            requireView().findViewById<LinearLayout>(R.id.llZuLing).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llZuLing).visibility = View.GONE
        }
    }


    /**
     * 获取设备信息
     */
    private fun getdeviceinfo() {
        // Asks the cloud API for the current device's thing info, keyed by its iotId, and uses
        // only the firmwareVersion field.
        val strDeviceID = SinglePackInfoActivity.getInstance().nowCtrDeviceID
        val params: MutableMap<String, Any>
        params = HashMap()
        //设备id
        params["iotId"] = strDeviceID

        val ioTRequest = IoTRequestBuilder()
            .setPath("/thing/info/get") //设置接口的全路径
            .setApiVersion("1.0.4") //设置接口的版本号
            .setAuthType("iotAuth") //设置接口的鉴权方式
            .setParams(params) //设置接口的请求参数
            .build()
        val ioTAPIClient = IoTAPIClientFactory().getClient()
        ioTAPIClient.send(ioTRequest, object : IoTCallback {
            // Failures are ignored and leave the firmware label as it was; responses with a code
            // other than 200 are dropped the same way.
            override fun onFailure(request: IoTRequest, e: Exception) {
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                ALog.d(TAG, "onResponse registerVirtualDevice")
                val code = response.code
                if (code == 200) {
                    try {
                        // The cast expects data to be a JSONObject; the JSONException from a
                        // missing firmwareVersion key is the only failure caught below.
                        val data = response.data as JSONObject
                        val version = data.getString("firmwareVersion")
                        // The reply comes on the SDK's thread: the view is set on the main thread, if it still exists.
                        activity?.runOnUiThread { view?.findViewById<TextView>(R.id.tvgujianbanben)?.text = version }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Fills every label from the cached device state before the network query, so the page shows
     * the last known values at once; each update method looks up the cache afresh by the
     * activity's current device ID.
     */
    private fun initData() {
        updateVerInfo()
        updateDataStateshijian()
        updateDataStatecunchujiange()
        updateDataStatecunchukaishi()
        updateDataStatecunchujieshu()
        getdeviceinfo()
    }

    /**
     * Makes this fragment the click handler for the rows that onClick dispatches, and adds a
     * pull-to-refresh that restarts the activity's queries. The spinner is stopped by the next
     * broadcast onReceive gets, whatever its action or outcome.
     */
    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.llTongYong).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvJiaozhun).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llcunchujiange).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llcunchukaishi).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llcunchujieshu).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llCan).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll485).setOnClickListener(this)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // 刷新数据;
                sheBeiFragmentQueryList.clear()
                SinglePackInfoActivity.getInstance().querySomeThingByNumber()
                Log.e(TAG, "initView: ++++++++++" )
            }
        })
    }



    /**
     * Intents are delivered only for the action codes added here, and RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps out.
     */
    private fun reciverBand() {
        var filter = IntentFilter()
        filter.addAction("0007") //BMS时间
        filter.addAction("000C")
        filter.addAction("000D")
        filter.addAction("0004")
        filter.addAction("0005")
        filter.addAction("0A03")
        filter.addAction("000F")
        filter.addAction("000E")
        filter.addAction("0008")
        filter.addAction("0009")
        filter.addAction("000A")
        // Registration is skipped when the fragment is detached; onDestroyView applies the same
        // check before unregistering.
        if (context != null) {
            requireContext().registerReceiver(
                mBroadcastReceiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }

    private fun showToast(strMsg: String) {

        Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Splits a label of the form date, space, time on the space, then on "-" and ":", and opens
     * the date-time dialog preset to those parts. strCmdType is handed to the dialog, and
     * selectDateTimeListener writes under the strType it receives.
     */
    private fun setdingshikaishi(strTitle: String, strCmdType: String, strValue: String) {
        var list = strValue.split(" ")
        var listYMD = list[0].split("-")
        var listHMS = list[1].split(":")
        // The year is kept as text; month, day, hour and minute go through toInt so leading zeros
        // drop, e.g. "08:05" gives "8" and "5". The text needs a space and both separators, and
        // those parts must be numeric, or the split indexing or toInt throws.
        var listNumber = ArrayList<String>()
        listNumber.add(listYMD[0])
        listNumber.add(listYMD[1].toInt().toString())
        listNumber.add(listYMD[2].toInt().toString())
        listNumber.add(listHMS[0].toInt().toString())
        listNumber.add(listHMS[1].toInt().toString())
        selectDateTimeWindow.showDateTimerByValue(strTitle, listNumber, strCmdType)
    }

    /**
     * 设置定时存储间隔
     */
    private fun setDingshiJiange(strOldValue: String) {
        // Opens a number-entry dialog prefilled with the current interval (the label text without
        // "min"); only the confirm callback sends anything, and cancel does nothing.
        val seekWindowDialog = AreaAddWindow(
            context, R.style.ASlideDialog,
            resources.getString(R.string.dingshicunchujaingeshijian), object : AreaAddWindow.PeriodListener {
                override fun refreshListener(msg: String) {

                    // An unchanged value sends nothing, so no pending code is set and no
                    // confirmation is expected.
                    if (strOldValue.equals(msg)) return
                    strNowCtrCmd = "0008"
                    // Encoded as two uppercase hex digits: 30 gives "1E" and 255 gives "FF"; a
                    // value above 255 produces more digits, and non-numeric text makes toInt
                    // throw.
                    val iJiange = msg.toInt()
                    var strValue = String.format("%02X", iJiange)
                    val strCtrCmd1 = CreateCtrDataHelper.getWriteDataByLocNumber(
                        0,
                        0,
                        strNowCtrCmd,
                        strValue
                    )
                    SinglePackInfoActivity.getInstance().SendCmdData(
                        strCtrCmd1,
                        false
                    )
                }

                override fun cancle() {

                }

            }, strOldValue,
            "edit_type_number",
            3,
            "min",
            0,
            255
        )
        seekWindowDialog.show()
    }

    /**
     * Builds a protocol menu for the RS485 port (isCan false) or the CAN port (isCan true) from
     * the device's confirmed protocol numbers, then writes the choice under 000D. list holds
     * display names and selectListdata the matching beans; they are added in pairs, so a menu
     * position indexes both.
     */
    private fun setNiBianqi(isCan: Boolean) {
        var devicestate = FirstDataAnalysisHelper.getInstance()
            .getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)

        var list = ArrayList<String>()
        var selectListdata = ArrayList<NibianqidataInfo.DataBean>()
        var strTitle = resources.getString(R.string.sibawuxieyi)
        // 按确认的协议编号收集协议，找不到的作为未知协议加入
        for (i in 0 until devicestate.sure485List.size) {
            var isxue = false
            for (j in 0 until devicestate.sibwListdata.size) {
                if (devicestate.sibwListdata.size > 0) {
                    val sureNumber = devicestate.sure485List[i]
                    val protocolNumber = devicestate.sibwListdata[j].number.toInt(16)
                    if (sureNumber != null && sureNumber == protocolNumber) {
                        list.add(devicestate.sibwListdata[j].protocolName)
                        selectListdata.add(devicestate.sibwListdata[j])
                        isxue = true
                    }
                }
            }
            // A confirmed number with no known protocol gets a placeholder bean numbered as
            // lowercase two-digit hex (11 gives "0b"). It is appended to the cached RS485 list and
            // saved back, so the next call matches it as known under the unknown-protocol name.
            if (!isxue) {
                var dataBean = NibianqidataInfo.DataBean()
                var strid2 = String.format("%02x", devicestate.sure485List[i])
                dataBean.dType = "RS485"
                dataBean.number = strid2
                dataBean.protocolName = resources.getString(R.string.weizhixieyi)
                devicestate.sibwListdata.add(dataBean)
                FirstDataAnalysisHelper.getInstance().setDeviceStateByDevID(devicestate)
                list.add(resources.getString(R.string.weizhixieyi))
                selectListdata.add(dataBean)

            }
        }
        // The RS485 pass above runs for both menus, so opening the CAN menu can also add RS485
        // placeholders to the cache; the CAN menu then starts again from empty lists.
        if (isCan) {
            strTitle = resources.getString(R.string.canxieyi)
            selectListdata.clear()
            list.clear()
            for (i in 0 until devicestate.sureCanList.size) {
                var isxue = false
                for (j in 0 until devicestate.canListdata.size) {
                    if (devicestate.canListdata.size > 0) {
                        val sureNumber = devicestate.sureCanList[i]
                        val protocolNumber = devicestate.canListdata[j].number.toInt(16)
                        if (sureNumber != null && sureNumber == protocolNumber) {
                            list.add(devicestate.canListdata[j].protocolName)
                            selectListdata.add(devicestate.canListdata[j])
                            isxue = true
                        }
                    }
                }
                // Same placeholder rule as for RS485, typed "CAN" and saved into the cached CAN
                // list.
                if (!isxue) {
                    var dataBean = NibianqidataInfo.DataBean()
                    var strid2 = String.format("%02x", devicestate.sureCanList[i])
                    dataBean.dType = "CAN"
                    dataBean.number = strid2
                    dataBean.protocolName = resources.getString(R.string.weizhixieyi)
                    devicestate.canListdata.add(dataBean)
                    FirstDataAnalysisHelper.getInstance().setDeviceStateByDevID(devicestate)
                    list.add(resources.getString(R.string.weizhixieyi))
                    selectListdata.add(dataBean)
                }
            }
        }

        val dialog = AddMenuWindowDialog(context, R.style.ASlideDialog, list, strTitle)
        dialog.setListener(object : AddMenuWindowDialog.PeriodListener {
            override fun refreshListener(position: Int, strItem: String) {
                var strSend485 = ""
                for (i in 0 until devicestate.sibwListdata.size) {
                }
                // The payload is the CAN number followed by the RS485 number, four uppercase hex
                // digits each. For the RS485 menu the chosen number goes second: a current CAN
                // value of 3 and a chosen "0a" give "0003000A".
                var objdata = selectListdata[position]
                var i485 = objdata.number.toInt(16)


                strSend485 += String.format("%04X", devicestate.i_can_xieyi)
                strSend485 += String.format("%04X", i485)

                // For the CAN menu the string is rebuilt with the chosen number first and the
                // current RS485 value second.
                if (isCan) {
                    for (i in 0 until devicestate.canListdata.size) {
                    }
                    objdata = selectListdata[position]
                    var ican = objdata.number.toInt(16)
                    strSend485 = ""
                    strSend485 += String.format("%04X", ican)
                    strSend485 += String.format("%04X", devicestate.i_485_xieyi)

                }
                strNowCtrCmd = "000D"
                val strCtrCmd1 = CreateCtrDataHelper.getWriteDataByLocNumber(
                    0,
                    0,
                    strNowCtrCmd,
                    strSend485
                )
                SinglePackInfoActivity.getInstance().SendCmdData(
                    strCtrCmd1,
                    false
                )
            }
        })
        dialog.show()
    }

    /**
     * Picks the text of the CAN and RS485 labels from the cached current protocol number. A value
     * of 65535 shows the literal "11". Otherwise a number found in the known list shows that
     * protocol's name. A number absent from the confirmed list shows the feifaxieyi string whether
     * it was known or not. A confirmed number with no known entry, or an empty known list, shows
     * weizhixieyi.
     */
    private fun updateDataStateNiBianQi() {
        var devicestate = FirstDataAnalysisHelper.getInstance()
            .getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)


        if (devicestate.i_can_xieyi == 65535) {
            requireView().findViewById<TextView>(R.id.tvCanInfo).text = "11"
        } else {
            if (devicestate.canListdata.size > 0) {
                var isxue = false
                // When several known entries share the number, the last one's name stays on the
                // label.
                for (i in 0 until devicestate.canListdata.size) {
                    var protocolNumber = devicestate.canListdata[i].number.toInt(16)

                    if (devicestate.i_can_xieyi == protocolNumber) {
                        requireView().findViewById<TextView>(R.id.tvCanInfo).text =
                            devicestate.canListdata[i].protocolName
                        isxue = true
                    }
                }
                var isxue2 = false
                for (i in 0 until devicestate.sureCanList.size) {
                    var protocolNumber = devicestate.sureCanList[i]
                    if (protocolNumber != null) {
                        if (devicestate.i_can_xieyi == protocolNumber) {
                            isxue2 = true
                        }
                    }
                }
                if (!isxue2) {
                    if (isxue) {
                        //该协议是非主流协议
                        requireView().findViewById<TextView>(R.id.tvCanInfo).text =
                            resources.getString(R.string.feifaxieyi)
                    } else {
                        //该协议是非法协议
                        requireView().findViewById<TextView>(R.id.tvCanInfo).text =
                            resources.getString(R.string.feifaxieyi)
                    }
                } else {
                    if (!isxue) {
                        requireView().findViewById<TextView>(R.id.tvCanInfo).text =
                            resources.getString(R.string.weizhixieyi)
                    }
                }

            } else {
                requireView().findViewById<TextView>(R.id.tvCanInfo).text =
                    resources.getString(R.string.weizhixieyi)
            }
        }
        // The RS485 label follows the same rules, using sibwListdata and sure485List.
        if (devicestate.i_485_xieyi == 65535) {
            requireView().findViewById<TextView>(R.id.tv485Info).text = "11"
        } else {
            if (devicestate.sibwListdata.size > 0) {
                var isxue = false
                for (i in 0 until devicestate.sibwListdata.size) {
                    if (devicestate.i_485_xieyi == devicestate.sibwListdata[i].number.toInt(16)) {
                        requireView().findViewById<TextView>(R.id.tv485Info).text =
                            devicestate.sibwListdata[i].protocolName
                        isxue = true
                    }
                }
                var isxue2 = false
                for (i in 0 until devicestate.sure485List.size) {
                    var protocolNumber = devicestate.sure485List[i]
                    if (protocolNumber != null) {
                        if (devicestate.i_485_xieyi == protocolNumber) {
                            isxue2 = true
                        }
                    }
                }
                if (!isxue2) {
                    if (isxue) {
                        //该协议是非主流协议
                        requireView().findViewById<TextView>(R.id.tv485Info).text =
                            resources.getString(R.string.feifaxieyi)
                    } else {
                        //该协议是非法协议
                        requireView().findViewById<TextView>(R.id.tv485Info).text =
                            resources.getString(R.string.feifaxieyi)
                    }
                } else {
                    if (!isxue) {
                        requireView().findViewById<TextView>(R.id.tv485Info).text =
                            resources.getString(R.string.weizhixieyi)
                    }
                }

            } else {
                requireView().findViewById<TextView>(R.id.tv485Info).text =
                    resources.getString(R.string.weizhixieyi)
            }
        }
    }

    /**
     * 更新隔几分钟进行存储
     */
    private fun updateDataStatecunchujiange() {
        // Shows the cached interval with a "min" suffix; onClick strips that suffix again to get
        // the dialog's starting value, so the two must stay in step.
        val devicestate = FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
        requireView().findViewById<TextView>(R.id.tvCunchujiange).text =
            devicestate.i_dingshi_jiange.toString() + "min"
    }

    /**
     * 更新定时结束时间
     */
    private fun updateDataStatecunchujieshu() {
        // Shows the cached end time unchanged; setdingshikaishi later parses this label text, so
        // it must keep the date, space, time form.
        val devicestate = FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
        requireView().findViewById<TextView>(R.id.tvcunchujieshu).text =
            devicestate.str_dingshi_jieshu_shijian
    }

    /**
     * 更新定时开始时间
     */
    private fun updateDataStatecunchukaishi() {
        // Same rule as the end-time label, for the start time.
        val devicestate = FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
        requireView().findViewById<TextView>(R.id.tvcunchukaishi).text =
            devicestate.str_dingshi_kaishi_shijian
    }

    /**
     * 更新BMS时间
     */
    private fun updateDataStateshijian() {
        // Drops the part after the last colon before display: "12:30:45" shows "12:30". That part
        // must parse as an integer and the text must contain a colon, or toInt or substring
        // throws. Any queued runnableTime callback is removed.
        val devicestate = FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
        val strBmsTime = devicestate.str_bms_time
        val strFen = strBmsTime.substring(strBmsTime.lastIndexOf(":") + 1)
        val ifen = strFen.toInt()
        requireView().findViewById<TextView>(R.id.tvbmsTime).text =
            strBmsTime.substring(0, strBmsTime.lastIndexOf(":"))
        handler.removeCallbacks(runnableTime)
    }

    private fun updateVerInfo() {
        // Refills software version, hardware version and pack info from the cache; the 0002, 0003
        // and 0005 broadcasts each update one of these on its own.
        val devicestate = FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
        requireView().findViewById<TextView>(R.id.tvruanjianbanben).text = devicestate.str_ruanjian_banben
        requireView().findViewById<TextView>(R.id.tvyingjianbanben).text = devicestate.str_yingjian_banben
        requireView().findViewById<TextView>(R.id.tvpackxinxi).text = devicestate.str_pack_chenpian_xinxi
    }

    /**
     * Routes row clicks: one opens another screen, most open an editing dialog, and the
     * calibration row writes the phone's clock directly.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.peichengzhongxing.bms.R.id.llTongYong -> {
                startActivity(Intent(context, TongYongInfoActivity::class.java))
            }
            com.peichengzhongxing.bms.R.id.tvJiaozhun -> {
                // Set before sending so onReceive can match the 0007 confirmation to this write.
                strNowCtrCmd = "0007"
                val cal = Calendar.getInstance()
                // 用当前时间校准：年(减2000)、月(从0开始，需加1)、日、时、分、秒
                var strCmd =
                    String.format("%02X", cal[Calendar.YEAR] - 2000)
                strCmd += String.format("%02X", cal[Calendar.MONTH] + 1)
                strCmd += String.format("%02X", cal[Calendar.DAY_OF_MONTH])
                // With the clock at 13:07:05, the last three fields are "0D", "07" and "05".
                strCmd += String.format("%02X", cal[Calendar.HOUR_OF_DAY])
                strCmd += String.format("%02X", cal[Calendar.MINUTE])
                strCmd += String.format("%02X", cal[Calendar.SECOND])
                val strCtrCmd1 = CreateCtrDataHelper.getWriteDataByLocNumber(
                    0,
                    0,
                    strNowCtrCmd,
                    strCmd
                )
                SinglePackInfoActivity.getInstance().SendCmdData(
                    strCtrCmd1,
                    false
                )
            }
            com.peichengzhongxing.bms.R.id.llcunchujiange -> {
                // The label reads like "30min"; removing "min" gives the text the dialog starts
                // from, which setDingshiJiange also compares to detect an unchanged value.
                val strJiangeValue =
                    requireView().findViewById<TextView>(R.id.tvCunchujiange).text.toString().replace("min","")
                setDingshiJiange(strJiangeValue)
            }
            com.peichengzhongxing.bms.R.id.llcunchukaishi -> {

                val strTitle = resources.getString(R.string.dingshicunchukaishishijian)
                val strTimeValue = requireView().findViewById<TextView>(R.id.tvcunchukaishi).text
                // 0009 is passed as the command type for the start time and 000A for the end time;
                // both are actions the receiver listens for.
                setdingshikaishi(
                    strTitle,
                    "0009",
                    strTimeValue.toString()
                )
            }
            com.peichengzhongxing.bms.R.id.llcunchujieshu -> {
                val strTitle = resources.getString(R.string.dingshicunchujieshushijian)
                val strTimeValue = requireView().findViewById<TextView>(R.id.tvcunchujieshu).text
                setdingshikaishi(
                    strTitle,
                    "000A",
                    strTimeValue.toString()
                )
            }
            // The CAN and RS485 rows open the same menu builder, told apart by the flag.
            com.peichengzhongxing.bms.R.id.llCan -> {
                setNiBianqi(true)
            }
            com.peichengzhongxing.bms.R.id.ll485 -> {
                setNiBianqi(false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (context != null) {
            // Pairs with the registration in onViewCreated; since that runs on every view
            // creation, unregistering on every view destruction keeps one registration per view.
            requireContext().unregisterReceiver(mBroadcastReceiver)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
    }

    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @RequiresApi(Build.VERSION_CODES.O)
        override fun onReceive(context: Context, intent: Intent) {
            //刷新结束
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setRefreshing(false)
            // The spinner stops before any filtering, so a broadcast for another device, or a
            // failed one, also ends a pull-to-refresh.
            val action = intent.action
            var strDeviceID = intent.getStringExtra("strIotID")
            var blstate = intent.getBooleanExtra("blState", false)
            // Broadcasts whose strIotID differs from the activity's current device, or that carry
            // none, are ignored.
            if (!strDeviceID.equals(
                    SinglePackInfoActivity.getInstance().nowCtrDeviceID,
                    false
                )
            ) {
                return
            }
            // A failed command shows strMessage and stops here, leaving strNowCtrCmd set and the
            // query list unchanged.
            if (!blstate) {
                //显示失败信息
                showToast("error：" + intent.getStringExtra("strMessage"))
                return
            }
            var blSetCmd = intent.getBooleanExtra("blSetCmd", false)
            Log.e(TAG, "onReceive:+++++ " + blSetCmd )
            // A set-command broadcast counts only when its action equals the pending write code.
            // Sending then stops, the pending code clears, and a read of the same code is sent so
            // that a later non-set broadcast refreshes the label.
            if (blSetCmd) {
                //如果是控制命令，提示控制结果
                if (strNowCtrCmd.equals(action)) {

                    DemoApplication.getInstance().stopSend()
                    strNowCtrCmd = ""
                    showToast(resources.getString(R.string.caozuochenggong))
                    val strCtrCmd = CreateCtrDataHelper.getReadDataByLocNumber(
                        0,
                        0,
                        action,
                        ""
                    )
                    SinglePackInfoActivity.getInstance().SendCmdData(
                        strCtrCmd,
                        SinglePackInfoActivity.getInstance().isInitedDataByPage(TAG)
                    )
                }
            } else {
                // Each read result updates only the labels tied to its code, using the value the
                // cache already holds.
                if (action == "0007") {
                    //时间信息
                    updateDataStateshijian()
                } else if (action == "000D") {
                    updateDataStateNiBianQi()
                } else if (action == "0008") {
                    updateDataStatecunchujiange()
                } else if (action == "0009") {
                    updateDataStatecunchukaishi()
                } else if (action == "000A") {
                    updateDataStatecunchujieshu()
                } else if (action == "0001") {
                    val devicestate =
                        FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
                    // mcu_shuju is held as hex text and shown as the string its bytes decode to
                    // with the platform default charset.
                    requireView().findViewById<TextView>(R.id.tvmcu).text =
                        String(DataVolume.hexStringToBytes(devicestate.mcu_shuju))

                } else if (action == "0002") {
                    val devicestate =
                        FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
                    requireView().findViewById<TextView>(R.id.tvruanjianbanben).text =
                        devicestate.str_ruanjian_banben.toString()

                } else if (action == "0003") {
                    val devicestate =
                        FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
                    requireView().findViewById<TextView>(R.id.tvyingjianbanben).text =
                        devicestate.str_yingjian_banben.toString()

                } else if (action == "0004") {
                    Log.e(TAG, "onReceive: 收到bms信息查询")
                    val devicestate =
                        FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
                    requireView().findViewById<TextView>(R.id.tvbmsxinxi).text =
                        devicestate.str_bms_chenpian_xinxi.toString()

                } else if (action == "0005") {
                    val devicestate =
                        FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
                    requireView().findViewById<TextView>(R.id.tvpackxinxi).text =
                        devicestate.str_pack_chenpian_xinxi.toString()
                }
                // Query chain: the activity's list holds codes still to read. An arriving code is
                // removed (first occurrence) and a read for the new head is sent, so codes are
                // fetched one at a time in list order. When the list empties, sending stops and
                // this page is marked as initialized in the activity.
                if (SinglePackInfoActivity.getInstance().sheBeiFragmentQueryList.indexOf(action) >= 0) {
                    SinglePackInfoActivity.getInstance().sheBeiFragmentQueryList.remove(action)
                    if (SinglePackInfoActivity.getInstance().sheBeiFragmentQueryList.size > 0) {
                        val itemSql =
                            SinglePackInfoActivity.getInstance().sheBeiFragmentQueryList[0]
                        val strCtrCmd = CreateCtrDataHelper.getReadDataByLocNumber(
                            0,
                            0,
                            itemSql,
                            ""
                        )
                        SinglePackInfoActivity.getInstance().SendCmdData(
                            strCtrCmd,
                            SinglePackInfoActivity.getInstance().isInitedDataByPage(TAG)
                        )
                    } else {
                        Log.e(TAG, "设备信息，查询完毕！！！")
                        DemoApplication.getInstance().stopSend()
                        SinglePackInfoActivity.getInstance().addInitDataByPage(TAG)
                    }

                }

                if (action.equals("0A03", false)) {
                }
                // Only a true leancestate changes the activity flag; false leaves an earlier true
                // value in place.
                if (action.equals("000F", false)) {
                    val devicestate =
                        FirstDataAnalysisHelper.getInstance()
                            .getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
                    if (devicestate.leancestate) {
                        //初始化租赁信息
                        SinglePackInfoActivity.getInstance().zuling = true
                    }
                }
                // The lease end time is copied to the activity when present. The lease row is then
                // shown for leasing devices, with the end time or "--" when not leased, and hidden
                // otherwise.
                if (action.equals("000E", false)) {
                    DemoApplication.getInstance().stopSend()
                    val leanceendtime =
                        FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID).leanceendtime
                    if (leanceendtime != null) {
                        SinglePackInfoActivity.getInstance().leanceendtime = leanceendtime
                        SinglePackInfoActivity.getInstance().changetime(leanceendtime)
                    }

                    if (SinglePackInfoActivity.getInstance().iszulingdevice) {
                        requireView().findViewById<LinearLayout>(R.id.llZuLing).visibility =
                            View.VISIBLE
                        if (SinglePackInfoActivity.getInstance().zuling) {
                            val tvLeaseTime: TextView =
                                requireView().findViewById(R.id.tvleasetime)
                            tvLeaseTime.text = SinglePackInfoActivity.getInstance().leanceendtime

                        } else {
                            val tvLeaseTime: TextView =
                                requireView().findViewById(R.id.tvleasetime)
                            tvLeaseTime.text = "--"
                        }
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llZuLing).visibility =
                            View.GONE
                    }
                }
            }
        }
    }

}
