/*
 * Lists nearby BLE devices and opens the device detail page over a direct Bluetooth connection. A
 * scan clears the list and runs a 5 second LE search, adding each MAC only once. Tapping a row
 * stops the search and calls onSelectDev, which subclasses may override. The connection is
 * accepted only if the device offers the required service; otherwise it is disconnected. Leaving
 * the page stops any running search.
 */
package ObreDex

import ObreDex.adapter.ScanBLEByCtrAdapter

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.library.Code
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.search.SearchRequest
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse

import alterio.BaseActivity
import alterio.bleTool.ClientManager
import alterio.network.DiscoverBLEDevInfo

/**
 * 扫描附近的电池，选中后蓝牙直连并打开电池详情页
 */
open class ScanBLEByCtrActivity : BaseActivity() {
    /**
     * This list object is shared with the adapter, so every change must be followed by
     * notifyDataSetChanged.
     */
    private val devList = ArrayList<DiscoverBLEDevInfo>()
    private lateinit var adapter: ScanBLEByCtrAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_ble)
        findViewById<TextView>(R.id.tvDelete).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvRefresh).setOnClickListener { scanDev() }
        adapter = ScanBLEByCtrAdapter(this, devList, object : ScanBLEByCtrAdapter.OnSelectDevDataListener {
            override fun onSelectDevClick(iPostion: Int, info: DiscoverBLEDevInfo) {
                ClientManager.getClient().stopSearch()
                onSelectDev(info)
            }

            override fun onIconDevClick(iPostion: Int) {}
        })
        val rvDev = findViewById<RecyclerView>(R.id.rvDev)
        rvDev.layoutManager = LinearLayoutManager(this)
        rvDev.adapter = adapter
        scanDev()
    }

    private fun scanDev() {
        // Each refresh starts from an empty list, so devices that are no longer advertising drop
        // out.
        devList.clear()
        adapter.notifyDataSetChanged()
        ClientManager.getClient().search(SearchRequest.Builder().searchBluetoothLeDevice(5000).build(), object : SearchResponse {
            override fun onSearchStarted() {}

            override fun onDeviceFounded(device: SearchResult) {
                // Deduplicates by MAC, since the search can report the same device more than once.
                if (devList.none { it.strMac == device.address }) {
                    devList.add(DiscoverBLEDevInfo(device))
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onSearchStopped() {}

            override fun onSearchCanceled() {}
        })
    }

    open fun onSelectDev(info: DiscoverBLEDevInfo) {
        showConnectingText(resources.getString(R.string.lianjie_zhong))
        // Allows 2 connect retries and a 10000 ms connect timeout.
        val options = BleConnectOptions.Builder().setConnectRetry(2).setConnectTimeout(10000).build()
        ClientManager.getClient().connect(info.strMac, options) { code, data ->
            getLoadingDialog().dismiss()
            if (code != Code.REQUEST_SUCCESS) {
                showToast(resources.getString(R.string.lianjieshibai))
            } else if (data.services.none { it.uuid.toString().equals("0000ff00-0000-1000-8000-00805f9b34fb", true) }) {
                ClientManager.getClient().disconnect(info.strMac)
                showToast(resources.getString(R.string.queshibiyaocanshu))
            } else {
                // Passes the MAC as devID, the name as devN, and ctrTypeBLE true.
                startActivity(Intent(this, SinglePackInfoActivity::class.java)
                        .putExtra("devID", info.strMac)
                        .putExtra("devN", info.strName)
                        .putExtra("ctrTypeBLE", true))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ClientManager.getClient().stopSearch()
    }
}
