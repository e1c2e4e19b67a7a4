/*
 * Shows aggregated battery data for the device whose ID equals
 * SinglePackInfoActivity.getInstance().nowCtrDeviceID, reading the values from the state that
 * FirstDataAnalysisHelper keeps for that device. onViewCreated sets up the pull-to-refresh once,
 * draws the stored data and registers a receiver for five action strings. Each matching broadcast
 * first calls DemoApplication's stopSend and then redraws or asks SinglePackInfoActivity to send
 * the next request, so replies chain: "0A00" leads to sendzhuangtaixinxi, "0A03" may lead to
 * sendreadleacestate, "000F" to sendreadleacetime, and "000E" stores the end time. The private
 * huizong flag, set only on "0004", decides whether numbers or "--" are shown.
 */
package ObreDex

import ObreDex.data.FirstDataAnalysisHelper
import ObreDex.view.CircleProgress

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

class HuiZongFragment:Fragment(), View.OnClickListener {
    /**
     * Passed to addInitDataByPage when a "0A00" broadcast arrives.
     */
    val TAG = "HuiZongFragment"
    /**
     * Inflated once in onCreateView and returned again on later calls, so a recreated view keeps
     * the text it last showed.
     */
    lateinit var viewParent : View
    /**
     * Limits initView to the first onViewCreated, because the same retained view would otherwise
     * get its refresh listener set again.
     */
    var isFirstShow:Boolean=true

    var edittextList= ArrayList<EditText>()
    /**
     * Stays false until a "0004" broadcast carries packaddress "00" or "01". While it is false,
     * every field shows "--" and the SOC ring is drawn at 0.
     */
    private var huizong:Boolean=false

    //1.初始化数据
    private fun initData(){
        //根据设备id 获取到的电池数据
        updateDataState()
    }
    //2.初始化控件
    private fun initView(){
        //初始化下拉刷新控件实例
        val view = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayouthiuzong)
        view.let {
            // A pull sends sendhuizong and then at once redraws from whatever
            // FirstDataAnalysisHelper holds now. The reply to the request arrives later, through
            // the receiver.
            it.setOnRefreshListener {
                //发送刷新协议
                SinglePackInfoActivity.getInstance().sendhuizong()
                updateDataState()

                // The spinner is cleared after 1000 ms whether or not any reply has come.
                it.postDelayed({ it.isRefreshing = false }, 1000)
            }
        }
    }
    //3.注册 接收上报广播
    private fun reciverBand(){
        // Only these five action strings reach mBroadcastReceiver. Each must also carry strIotID
        // and blState extras to be acted on.
        val intentFilter = IntentFilter()
        intentFilter.addAction("0A00")
        intentFilter.addAction("0004")

        intentFilter.addAction("0A03")
        intentFilter.addAction("000F")
        intentFilter.addAction("000E")

        // With RECEIVER_NOT_EXPORTED, broadcasts from other apps are not delivered. When the
        // fragment has no context, nothing is registered.
        context?.registerReceiver(mBroadcastReceiver,intentFilter,
            Context.RECEIVER_NOT_EXPORTED)

    }

    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @RequiresApi(Build.VERSION_CODES.O)
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val strIotID = intent.getStringExtra("strIotID")
            val blState = intent.getBooleanExtra("blState",false)
            // Broadcasts for any device other than the one SinglePackInfoActivity is controlling
            // are dropped before any work is done.
            if (!strIotID.equals(SinglePackInfoActivity.getInstance().nowCtrDeviceID)) return

            // A false or missing blState skips every action branch and only shows a toast with the
            // strMessage extra.
            if (blState) {
                if (action.equals("0A00")) {
                    // Every action branch calls stopSend first, then uses commands to fetch its
                    // data.
                    DemoApplication.getInstance().stopSend();//不在接收上报 只发指令拿数据
                    updateDataState()

                    // The order is redraw, register this page's TAG with the activity, then
                    // request sendzhuangtaixinxi, whose reply is handled by a later broadcast.
                    SinglePackInfoActivity.getInstance().addInitDataByPage(TAG)
                    SinglePackInfoActivity.getInstance().sendzhuangtaixinxi()

                }
                if (action.equals("0004")) {
                     DemoApplication.getInstance().stopSend();
                    val strPackAddress = intent.getStringExtra("packaddress")
                    // A missing packaddress compares unequal to both strings, so it sets huizong
                    // to false, the same as any other address.
                    if (strPackAddress.equals("00")||strPackAddress.equals("01")){
                        huizong=true
                    }else{
                        huizong=false
                    }

                    // sendhuizong is sent whatever value huizong took. This branch does not redraw
                    // the views.
                    SinglePackInfoActivity.getInstance().sendhuizong()

                }

                if (action.equals("0A03")) {
                    DemoApplication.getInstance().stopSend()
                    // Only the entry under key "00" of zhuangtai_data_HashMap is read. If that key
                    // is absent, the branch does nothing.
                    val zhuangTaiDataInfo=FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(
                        SinglePackInfoActivity.getInstance().nowCtrDeviceID).zhuangtai_data_HashMap["00"]

                    if (zhuangTaiDataInfo!=null){
                        val strGaojing=zhuangTaiDataInfo.strBinaryGaoJing1

                        // Only the first character of strBinaryGaoJing1 is checked. For example,
                        // "1000" gives "1", which triggers sendreadleacestate and sets
                        // iszulingdevice to true.
                        val substring = strGaojing.substring(0, 1)
                        if(substring==("1")) {
                            SinglePackInfoActivity.getInstance().sendreadleacestate()
                            SinglePackInfoActivity.getInstance().iszulingdevice = true
                        }
                    }
                }

                if (action.equals("000F")){
                    DemoApplication.getInstance().stopSend()
                    // When leancestate is false, zuling is left unchanged and no time request is
                    // sent.
                    val leancestate=FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(
                        SinglePackInfoActivity.getInstance().nowCtrDeviceID).leancestate
                    if (leancestate){
                        SinglePackInfoActivity.getInstance().zuling = true
                        SinglePackInfoActivity.getInstance().sendreadleacetime()
                    }
                }
                if (action.equals("000E")){
                    //这里是收到了服务器上报的租赁结束书简 需要请求租赁结束时间  或者刷新一下租赁的终止日期
                    DemoApplication.getInstance().stopSend()
                    val leanceendtime=FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(
                        SinglePackInfoActivity.getInstance().nowCtrDeviceID).leanceendtime
                    // A non-null end time is copied onto the activity and also passed to its
                    // changetime. A null one leaves both as they were.
                    if (leanceendtime!=null){
                        SinglePackInfoActivity.getInstance().leanceendtime = leanceendtime
                        SinglePackInfoActivity.getInstance().changetime(leanceendtime)
                    }
                }
            }else{
                val msg = intent.getStringExtra("strMessage")
                showToast("error："+msg)
            }
        }
    }
    private fun showToast(strMsg:String){
        // Uses the fragment's current context. The toast is queued on the calling thread, which
        // for this receiver is the main thread.
        Toast.makeText(context,strMsg,Toast.LENGTH_SHORT).show()
    }
    //更新汇总数据
    private fun updateDataState(){
        // If no huiZongDataInfo is stored for the device yet, the method returns early, so every
        // view keeps its previous text even when huizong is false.
        val huizongDataInfo=FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(
            SinglePackInfoActivity.getInstance().nowCtrDeviceID).huiZongDataInfo
            ?: return

        // Each field below follows the same rule: "--" while huizong is false, otherwise the
        // stored value as text.
        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvSOH).text="--"
        }else{
            requireView().findViewById<TextView>(R.id.tvSOH).text=huizongDataInfo.iSOH.toString()+"%"
        }

        //更新中间的SOCview
        if (!huizong){
            updateSOC(0)
        }else{
            updateSOC(huizongDataInfo.iSOC)
        }

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvHZdianliu).text="--"
        }else{
            // Current and voltage are shown multiplied by 10. For example, an iDianliu of 12 is
            // shown as "120".
            requireView().findViewById<TextView>(R.id.tvHZdianliu).text=(huizongDataInfo.iDianliu *10).toString()
        }

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvHZdianya).text="--"
        }else{
            requireView().findViewById<TextView>(R.id.tvHZdianya).text=(huizongDataInfo.iDianya *10).toString()
        }

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvXHcishu).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvXHcishu).text=huizongDataInfo.iXunHuanCS.toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvPackgeshu).text="--"
        }else
            requireView().findViewById<TextView>(R.id.tvPackgeshu).text=huizongDataInfo.iPackZongShu.toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvCDrongliang).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvCDrongliang).text=huizongDataInfo.iChongDianRL.toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvFDrongliang).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvFDrongliang).text=huizongDataInfo.iFangDianRL.toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvSYrongliang).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvSYrongliang).text=(huizongDataInfo.iShengyuRL * 10).toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvCMrongliang).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvCMrongliang).text=(huizongDataInfo.iManChongRL * 10).toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvSJrongliang).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvSJrongliang).text=(huizongDataInfo.iSheJiRL * 10).toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvZGpack).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvZGpack).text=huizongDataInfo.iZuiGaoDianYaPack.toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvZuiGaodizhi).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvZuiGaodizhi).text=huizongDataInfo.iZuiGaoDianYaDiZhi.toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvZuiGaodianya).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvZuiGaodianya).text=huizongDataInfo.iZuiGaoDianYa.toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvZuiDipack).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvZuiDipack).text=huizongDataInfo.iZuiDiDianYaPack.toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvZuiDidizhi).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvZuiDidizhi).text=huizongDataInfo.iZuiDiDianYaDiZhi.toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvZuiDidianya).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvZuiDidianya).text=huizongDataInfo.iZuiDiDianYa.toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvZuiGaoWenpack).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvZuiGaoWenpack).text=huizongDataInfo.iZuiGaoWenDuPack.toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvZuiGaoWendizhi).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvZuiGaoWendizhi).text=huizongDataInfo.iZuiGaoWenDuDiZhi.toString()

        if (huizong){
            // The raw temperature has 2730 subtracted and is then divided by 10 to one decimal
            // place. For example, 2980 gives "25.0" and 2700 gives "-3.0". String.format uses the
            // default locale, so the decimal separator may be a comma.
            val wendu=String.format("%.1f", (huizongDataInfo.iZuiGaoWenDu-2730)/10.0F)
            requireView().findViewById<TextView>(R.id.tvZuiGaowendu).text=wendu
        }else{
            requireView().findViewById<TextView>(R.id.tvZuiGaowendu).text="--"
        }

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvZuiDiWenpack).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvZuiDiWenpack).text=huizongDataInfo.iZuiDiWenDuPack.toString()

        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvZuiDiWendizhi).text="--"
        }else
        requireView().findViewById<TextView>(R.id.tvZuiDiWendizhi).text=huizongDataInfo.iZuiDiWenDuDiZhi.toString()

        if (huizong){
            // Uses the same offset and scale as the highest-temperature field above.
            val wendu=String.format("%.1f", (huizongDataInfo.iZuiDiWenDu-2730)/10.0F)
            requireView().findViewById<TextView>(R.id.tvZuiDiwendu).text=wendu
        }else{
            requireView().findViewById<TextView>(R.id.tvZuiDiwendu).text="--"
        }


    }

    //更新soc 圆圈控件以及电池
    private fun updateSOC(iSOC:Int){

        //更新圆环的displaySOC的值
        val circleProgress = requireView().findViewById<CircleProgress>(R.id.circle_progress_bar)
        // While huizong is false, updateDataState passes 0, so the ring shows empty and the icon
        // falls into the lowest bucket.
        circleProgress.value=iSOC.toFloat()

        // Only the SOC label depends on huizong. The ring and the icon always follow iSOC.
        if (!huizong){
            requireView().findViewById<TextView>(R.id.tvSOC).text="SOC:--"
        }else{
            requireView().findViewById<TextView>(R.id.tvSOC).text="SOC:"+ iSOC +"%"
        }

        //更新图片的icon
        if (iSOC < 10) {
            // Icons are chosen in buckets of ten, each named by its upper bound. For example, 45
            // selects img_pack_50. Values below 10, including negative ones, select img_pack_10,
            // and 90 or more selects img_pack_100.
            requireView().findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_10)
        } else if (10 <= iSOC && 20 > iSOC) {
            requireView().findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_20)
        } else if (20 <= iSOC && 30 > iSOC) {
            requireView().findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_30)
        }  else if (30 <= iSOC && 40 > iSOC) {
            requireView().findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_40)
        } else if (40 <= iSOC && 50 > iSOC) {
            requireView().findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_50)
        } else if (50 <= iSOC && 60 > iSOC) {
            requireView().findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_60)
        }  else if (60 <= iSOC && 70 > iSOC) {
            requireView().findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_70)
        } else if (70 <= iSOC && 80 > iSOC) {
            requireView().findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_80)
        } else if (80 <= iSOC && 90 > iSOC) {
            requireView().findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_90)
        }
        else if (90 <= iSOC ) {
            requireView().findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_100)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated only if viewParent is not yet set. Without this check, a recreated
        // fragment view would lose the text shown so far.
        if (!::viewParent.isInitialized){
            viewParent = inflater.inflate(R.layout.fragment_huizong,null)
        }
        return viewParent
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration made in reciverBand during onViewCreated, so each view lifetime
        // registers and unregisters the receiver once.
        context?.unregisterReceiver(mBroadcastReceiver)
    }

    override fun onPause() {
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs only on the first view creation. initData and reciverBand run on every
        // onViewCreated, so the data is redrawn and the receiver registered again after each
        // recreation.
        if (isFirstShow){
            isFirstShow = false
            initView()
        }
        initData()
        reciverBand()
    }
}
