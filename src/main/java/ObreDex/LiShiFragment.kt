/*
 * Shows one device's stored history records as a text list. When the view is created, it fills the
 * list from cached records, registers for the history broadcast and sends a history read. Each
 * matching successful broadcast stops resending, marks this page as initialised and rebuilds the
 * list from the cache. Pull to refresh sends the read again. The receiver is registered in
 * onViewCreated and unregistered in onDestroyView, so the two stay paired when the view is
 * recreated.
 */
package ObreDex

import ObreDex.data.CreateCtrDataHelper
import ObreDex.data.FirstDataAnalysisHelper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

/**
 * 历史数据页：进入时发送历史读取指令，每收到一条历史记录（DeviceWorkInfo.analysisHistoryInfo 的广播）就刷新列表。
 */
class LiShiFragment : Fragment() {
    private val TAG = "LiShiFragment"
    lateinit var viewParent: View
    private lateinit var lishiAdapter: ArrayAdapter<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view and the adapter outlive view recreation, so this guard builds them
        // only once per fragment instance.
        if (!::viewParent.isInitialized) {
            viewParent = inflater.inflate(R.layout.fragment_lishi, null)
            lishiAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, ArrayList<String>())
            viewParent.findViewById<ListView>(R.id.listLishi).adapter = lishiAdapter
            val swipeRefreshLayout = viewParent.findViewById<SwipeRefreshLayout>(R.id.swipeLayoutlishi)
            swipeRefreshLayout.setOnRefreshListener {
                sendHistoryRead()
                // The spinner is cleared at once, because the results arrive later through the
                // broadcast rather than through this call.
                swipeRefreshLayout.isRefreshing = false
            }
        }
        return viewParent
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows records that are already cached before the new read is answered.
        updateHistoryList()
        context?.registerReceiver(mBroadcastReceiver, IntentFilter(CreateCtrDataHelper.HISTORY_CMD), Context.RECEIVER_NOT_EXPORTED)
        sendHistoryRead()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregisterReceiver(mBroadcastReceiver)
    }

    private fun sendHistoryRead() {
        val strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, CreateCtrDataHelper.HISTORY_CMD, "")
        // The second argument is whether this page has already been marked by addInitDataByPage
        // under its TAG.
        SinglePackInfoActivity.getInstance().SendCmdData(strSend, SinglePackInfoActivity.getInstance().isInitedDataByPage(TAG))
    }

    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action is shared by every device, so replies for any device other than the one
            // currently controlled are ignored.
            if (!intent.getStringExtra("strIotID").equals(SinglePackInfoActivity.getInstance().nowCtrDeviceID)) return
            // blState false marks an error reply, and the reason is shown from strMessage.
            if (!intent.getBooleanExtra("blState", false)) {
                Toast.makeText(context, "error：" + intent.getStringExtra("strMessage"), Toast.LENGTH_SHORT).show()
                return
            }
            // Resending stops once an answer arrives, and the page is then recorded as having
            // received its data.
            DemoApplication.getInstance().stopSend()
            SinglePackInfoActivity.getInstance().addInitDataByPage(TAG)
            updateHistoryList()
        }
    }

    //历史记录：序号 时间 / 总压 电流 SOC(剩余/满充容量) 循环 / 单体电压 / 温度 / 保护、故障、告警状态
    private fun updateHistoryList() {
        val historyDataList = FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(
            SinglePackInfoActivity.getInstance().nowCtrDeviceID).historyDataList
        val list = ArrayList<String>()
        for (info in historyDataList) {
            // Protection, fault and alarm texts are merged into one list. It shows the R.string.wu
            // text when empty; otherwise the entries are joined with 、.
            val states = info.baohuStateList + info.guzhangStateList + info.gaojingStateList
            // Pack voltage, current and both capacities are multiplied by 10. The SOC percent is
            // remaining * 100 / full with integer division, so 450 and 1000 give 45; it is 0 when
            // full capacity is 0, which avoids dividing by zero. Each temperature has 2730
            // subtracted and is then divided by ten to one decimal, so 2980 shows as 25.0.
            list.add(getString(R.string.tabs_lishi_item, info.iNumber, info.strTime, info.iSumVol * 10, info.iDianliu * 10,
                if (info.iChongManSOC > 0) info.iShengYuSOC * 100 / info.iChongManSOC else 0,
                info.iShengYuSOC * 10, info.iChongManSOC * 10, info.iCycle, info.volList.joinToString(" "),
                info.tellList.joinToString(" ") { String.format("%.1f", (it - 2730) / 10f) },
                if (states.isEmpty()) getString(R.string.wu) else states.joinToString("、")))
        }
        // The list is rebuilt from the whole cache each time, so clearing first keeps repeated
        // broadcasts from duplicating rows.
        lishiAdapter.clear()
        lishiAdapter.addAll(list)
    }
}
