/*
 * Shows live data for one battery pack on three swipeable pages: summary values with a SOC ring,
 * per-cell voltages and temperatures with a voltage needle, and protection, fault, alarm and
 * switch states. Data arrives as app-internal broadcasts whose actions are "0A01" to "0A04". Each
 * broadcast is checked against the activity's current device ID, the application's sending is
 * stopped, and the matching page is redrawn from the shared device state held by
 * FirstDataAnalysisHelper. The page is then marked as queried in SinglePackInfoActivity, and a
 * "0A01" reply also sends the request for "0A02". Pull-to-refresh redraws a page from the same
 * cached state without waiting for a reply.
 */
package ObreDex

import ObreDex.adapter.DianChiNumberAdapter
import ObreDex.adapter.JunhengListAdapter
import ObreDex.adapter.TemperListAdapter
import ObreDex.adapter.ZhuangtaiListAdapter
import ObreDex.data.CreateCtrDataHelper
import ObreDex.data.FirstDataAnalysisHelper
import ObreDex.data.SecondDataAnalysisHelper
import ObreDex.view.CircleProgress
import ObreDex.view.MyGridView

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

import alterio.adapter.MyPagerAdapter

/**
 * The fragment keeps its inflated root and page views across view re-creation, so the UI is built
 * once while the broadcast receiver is registered and unregistered with each view lifecycle.
 */
class ShiShiFragment: Fragment() {
    private val TAG = "ShiShiFragment"
    /**
     * This root is inflated once and handed back on every onCreateView, so child views, adapters
     * and listeners survive when the fragment's view is destroyed and re-created.
     */
    lateinit var viewParent: View
    /**
     * Set to false after the first initUI so that later onViewCreated calls do not add duplicate
     * entries to the title, line and pager lists.
     */
    private var isFirstShow = true
    private lateinit var view1 :View
    private lateinit var view2 :View
    private lateinit var view3 :View
    private lateinit var view4 :View

    lateinit var graidTemperAdapter:TemperListAdapter
    lateinit var graidAdapter: DianChiNumberAdapter
    lateinit var graidBaohuAdapter:ZhuangtaiListAdapter
    lateinit var graidGuzhangAdapter:ZhuangtaiListAdapter
    lateinit var graidJunhengAdapter:JunhengListAdapter
    lateinit var graidGaojingAdapter:ZhuangtaiListAdapter
    lateinit var graidRenzhengAdapter:ZhuangtaiListAdapter
    /**
     * These three lists are index-aligned: entry n of each belongs to ViewPager position n, and
     * pageChange indexes titleList and lineList by that position.
     */
    private var pagerList = ArrayList<View>()
    private var titleList = ArrayList<TextView>()
    private var lineList = ArrayList<View>()
    /**
     * Last page chosen by swipe or tab tap; it is reported to the activity before each refresh so
     * the activity knows which page is being queried.
     */
    private var iNowSelectPager=0
    /**
     * Two-digit uppercase hex of the activity's current pack number, for example 1 becomes "01"
     * and 26 becomes "1A"; updateDataState4 uses it as its map key.
     */
    private var strPackNumber = ""
    private var mHander: Handler?=null
    /**
     * Inflation with a null parent happens only when viewParent is not yet set; every later call
     * returns the same instance.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if(!this::viewParent.isInitialized){
            viewParent = inflater.inflate(R.layout.fragment_shishi,null)
        }
        return viewParent
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * This undoes the registration made by reciverBand in onViewCreated, so each create/destroy
     * pair of the view registers the receiver exactly once.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregisterReceiver(mBroadcastReceiver)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * initUI calls requireView(), so it can only run here, after onCreateView has returned the
     * root.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(isFirstShow){
            mHander=Handler()
            initUI()
            isFirstShow = false
        }
        // The pack number is read again on every view creation, so a pack changed in the activity
        // is picked up when the fragment is shown again.
        strPackNumber= String.format("%02X", SinglePackInfoActivity.getInstance().iNowPackNumber)
        // The page-1 figures are filled at once from whatever device state is already cached;
        // nothing is shown until data arrives.
        initData()
        reciverBand()
    }
    private fun initData(){
        updateJiBenDataState1()
    }
    /**
     * On each selection, every title is reset to grey and every underline to transparent, and then
     * only the chosen position is coloured green, so exactly one tab appears active.
     */
    private val pageChange: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            Log.e(TAG, " 界面选择："+position)
            iNowSelectPager = position
            val it1 = titleList.iterator()
            while (it1.hasNext()) {
                val tvitem = it1.next()
                tvitem.setTextColor(resources.getColor(R.color.black_hui))
            }
            val it2 = lineList.iterator()
            while (it2.hasNext()) {
                val itemline = it2.next()
                itemline.setBackgroundColor(resources.getColor(R.color.transparent))
            }
            val tv = titleList[position]
            tv.setTextColor(resources.getColor(R.color.pc_default_green))
            val line = lineList[position]
            line.setBackgroundColor(resources.getColor(R.color.pc_default_green))
            // Tells the activity which page to treat as current, so that later queries target it.
            SinglePackInfoActivity.getInstance().setSSViewPagerNumber(iNowSelectPager)
            //切换后做为当前查询页
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
    }
    /**
     * Collects the three tabs and underlines, inflates the three pages into the ViewPager,
     * installs every grid adapter with empty lists, and attaches pull-to-refresh handlers; adapter
     * fields are first assigned here.
     */
    private fun initUI(){
        titleList.add(requireView().findViewById(R.id.tvTitle1))
        titleList.add(requireView().findViewById(R.id.tvTitle2))
        titleList.add(requireView().findViewById(R.id.tvTitle3))
        lineList.add(requireView().findViewById(R.id.line1))
        lineList.add(requireView().findViewById(R.id.line2))
        lineList.add(requireView().findViewById(R.id.line3))
        view1 = this.layoutInflater.inflate(R.layout.pager_1, null)
        view2 = this.layoutInflater.inflate(R.layout.pager_2, null)
        view3 = this.layoutInflater.inflate(R.layout.pager_3, null)
        pagerList.add(view1)
        pagerList.add(view2)
        pagerList.add(view3)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = MyPagerAdapter(pagerList)
        requireView().findViewById<ViewPager>(R.id.viewPager).setOnPageChangeListener(pageChange)
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        val it1 = titleList.iterator()
        while (it1.hasNext()) {
            val tvitem = it1.next()
            tvitem.setOnClickListener { view ->
                val iPage = view.tag.toString().toInt()
                requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = iPage
            }
        }
        //初始电量进度不为满状态
        val progress = view1.findViewById<CircleProgress>(R.id.circle_progress_bar)
        // The ring starts at 0 so it does not show as full before the first SOC value arrives.
        progress.setValue(0f)

        graidTemperAdapter = TemperListAdapter(context, ArrayList(), "T")
        val gridViewTemper = view2.findViewById<MyGridView>(R.id.gridViewTemper)
        gridViewTemper.setAdapter(graidTemperAdapter)
        graidAdapter = DianChiNumberAdapter(context, ArrayList())
        val gridView = view2.findViewById<MyGridView>(R.id.gridView)
        gridView.setAdapter(graidAdapter)
        // Placeholder needle position: 70000 / 80000 * 270 + 45 = 281.25 degrees.
        updateNowDianYaValue(70000)
        val templist=ArrayList<String>()
        // Sixteen placeholder cells ("20.0℃" and "5000mv") fill the grids until updateDataState2
        // replaces them with the device's own list lengths.
        for(i in 0..15){
            templist.add(""+String.format("%.1f",20f)+"℃")
        }
        graidTemperAdapter.setDataList(templist)
        val listEV =ArrayList<String>()
        for(i in 0..15){
            listEV.add(""+5000+"mv")
        }
        graidAdapter.setDataList(listEV)
        //保护状态
        graidBaohuAdapter = ZhuangtaiListAdapter(context, ArrayList())
        val gridViewbaohu = view3.findViewById<MyGridView>(R.id.gridViewbaohu)
        gridViewbaohu.setAdapter(graidBaohuAdapter)
        //故障状态
        graidGuzhangAdapter = ZhuangtaiListAdapter(context, ArrayList())
        val gridViewguzhang = view3.findViewById<MyGridView>(R.id.gridViewguzhang)
        gridViewguzhang.setAdapter(graidGuzhangAdapter)
        //均衡
        graidJunhengAdapter = JunhengListAdapter(context, ArrayList())
        val gridViewjunheng = view3.findViewById<MyGridView>(R.id.gridViewjunheng)
        gridViewjunheng.setAdapter(graidJunhengAdapter)
        //告警
        graidGaojingAdapter = ZhuangtaiListAdapter(context, ArrayList())
        val gridViewgaojing = view3.findViewById<MyGridView>(R.id.gridViewgaojing)
        gridViewgaojing.setAdapter(graidGaojingAdapter)
        //认证故障
        graidRenzhengAdapter = ZhuangtaiListAdapter(context, ArrayList())
        val gridViewrenzheng = view3.findViewById<MyGridView>(R.id.gridViewrenzheng)
        gridViewrenzheng.setAdapter(graidRenzhengAdapter)

        // Each refresh handler reports the current page, redraws from cached state, and clears the
        // spinner at once, because no reply is awaited here.
        val swipeRefreshLayout1= view1.findViewById<SwipeRefreshLayout>(R.id.swipeLayoutpager1)
        swipeRefreshLayout1.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                SinglePackInfoActivity.getInstance().setSSViewPagerNumber(iNowSelectPager)
                updateJiBenDataState1()//单次刷新
                //刷新完成
                swipeRefreshLayout1.isRefreshing = false
            }
        })
        val swipeRefreshLayout2= view2.findViewById<SwipeRefreshLayout>(R.id.swipeLayoutpager2)
        swipeRefreshLayout2.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                SinglePackInfoActivity.getInstance().setSSViewPagerNumber(iNowSelectPager)
                updateDataState2()//单次刷新
                //刷新完成
                swipeRefreshLayout2.isRefreshing = false
            }
        })
        val swipeRefreshLayout3= view3.findViewById<SwipeRefreshLayout>(R.id.swipeLayoutpager3)
        swipeRefreshLayout3.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                SinglePackInfoActivity.getInstance().setSSViewPagerNumber(iNowSelectPager)
                updateDataState3()//单次刷新
                //刷新完成
                swipeRefreshLayout3.isRefreshing = false
            }
        })
    }
    /**
     * Listens for the four reply actions; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
     * from reaching this receiver.
     */
    private fun reciverBand(){
        val  mIntentFilter = IntentFilter()
        mIntentFilter.addAction("0A01") //广播信息
        mIntentFilter.addAction("0A02") //广播信息
        mIntentFilter.addAction("0A03") //广播信息
        mIntentFilter.addAction("0A04") //广播信息
        context?.registerReceiver(mBroadcastReceiver, mIntentFilter,Context.RECEIVER_NOT_EXPORTED)
    }
    /**
     * Replies are accepted only for the device the activity currently controls; a failed reply
     * shows its message, and a successful one updates the matching page.
     */
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val strDeviceId = intent.getStringExtra("strIotID")
            val blState = intent.getBooleanExtra("blState", false)
            // Kotlin's nullable equals is used, so a missing "strIotID" extra matches only when
            // nowCtrDeviceID is also null.
            if (!strDeviceId.equals(SinglePackInfoActivity.getInstance().nowCtrDeviceID)) {
                //不是当前设备信息
                return
            }
            if (!blState) {
                val msg = intent.getStringExtra("strMessage")
                showToast("error："+msg)
                return
            }
            // Page keys are TAG plus the page index, for example "ShiShiFragment0";
            // addInitDataByPage records that page as queried.
            if (action.equals("0A01")) {
                DemoApplication.getInstance().stopSend()
                //更新UI
                updateJiBenDataState1()
                //设置已查询
                SinglePackInfoActivity.getInstance().addInitDataByPage(TAG+"0")
                //加载下一组数据包指令
                val strTempCtr = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A02", "0101")
                SinglePackInfoActivity.getInstance().SendCmdData(strTempCtr,
                    SinglePackInfoActivity.getInstance().isInitedDataByPage(TAG+"1"))
            } else if (action.equals("0A02")) {
                DemoApplication.getInstance().stopSend()
                //更新UI
                updateDataState2()
                //设置已查询
                SinglePackInfoActivity.getInstance().addInitDataByPage(TAG+"1")
            } else if (action.equals("0A03")) {
                DemoApplication.getInstance().stopSend()
                //更新UI
                updateDataState3()
                //设置已查询
                SinglePackInfoActivity.getInstance().addInitDataByPage(TAG+"2")
            } else if (action.equals("0A04")) {
                // A "0A04" reply only stops sending and marks key "ShiShiFragment3"; no page is
                // redrawn.
                DemoApplication.getInstance().stopSend()
                SinglePackInfoActivity.getInstance().addInitDataByPage(TAG+"3")
            }
        }
    }
    private fun showToast( strMsg:String) {
        Toast.makeText(context,strMsg,Toast.LENGTH_SHORT).show()
    }
    /**
     * The animation starts from the view's current rotation as passed in, so a new call made
     * mid-animation continues from wherever the needle is.
     */
    private fun startAnimator(view: View, start: Float, end: Float, animTime: Long) {
        val valueAnimator = ValueAnimator.ofFloat(start, end)
        valueAnimator.setDuration(animTime)
        valueAnimator.addUpdateListener { animation ->
            val degree = animation.animatedValue as Float
            view.rotation = degree
        }
        valueAnimator.start()
    }
    /**
     * Redraws page 2 from entry "00" of the voltage/temperature map and returns without change if
     * that entry is absent.
     */
    @SuppressLint("SetTextI18n")
    private fun updateDataState2() {
        //更新界面
        val devicestate = FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
        val dianyaInfo = devicestate.dianya_wendu_data_HashMap["00"] ?: return
        view2.findViewById<TextView>(R.id.tvDianxingeshu).text = dianyaInfo.iDianXinGS.toString()
        // The raw pack voltage is multiplied by 10 for display, and the same value drives the
        // needle below.
        view2.findViewById<TextView>(R.id.tvPackzongyazhi).text = (dianyaInfo.iPackZY * 10).toString()
        val templist = ArrayList<String>()
        for (i in 0 until dianyaInfo.wenduList.size){
            val iNowTemper: Int? = dianyaInfo.wenduList[i]
            // A raw temperature of 0 is shown as "--".
            val strTemper = if (iNowTemper == 0) {
                "--"
            } else {
                "" + String.format("%.1f", (dianyaInfo.wenduList[i] - 2730) / 10f) + "℃"
            }
            templist.add(strTemper)
        }
        graidTemperAdapter.setDataList(templist)
        val listEV = ArrayList<String>()
        for (i in 0 until dianyaInfo.dianyaList.size){
            listEV.add("" + (dianyaInfo.dianyaList[i]) + "mv")
        }
        graidAdapter.setDataList(listEV)
        //指针运动
        updateNowDianYaValue(dianyaInfo.iPackZY * 10)
    }
    /**
     * Redraws page 3 from entry "00" of the status map and returns early if that entry is missing.
     * Each headed grid shows its count in its title, or the "wu" string when it is empty.
     */
    private fun updateDataState3(){
        //更新界面
        val devicestate = FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
        val zhuangtaiInfo = devicestate.zhuangtai_data_HashMap["00"] ?: return
        // The helper gets the current context only while the fragment is attached; when it is
        // detached, the call is skipped.
        context?.let { SecondDataAnalysisHelper.getInstance().setcontext(it) }
        //baohu
        val baoHuState1 = ArrayList(zhuangtaiInfo.baoHuState1)
        baoHuState1.addAll(zhuangtaiInfo.baoHuState2)
        // A header reads as label, count and trailing space, for example label + " 3 ", or label
        // directly followed by the "wu" string when the list is empty.
        if (baoHuState1.size > 0) {
            view3.findViewById<TextView>(R.id.tvbaohu).text = resources.getString(R.string.baohuzhuangtai)+" "+baoHuState1.size+" "
        } else {
            view3.findViewById<TextView>(R.id.tvbaohu).text = resources.getString(R.string.baohuzhuangtai)+resources.getString(R.string.wu)
        }
        graidBaohuAdapter.setDataList(baoHuState1)
        //guzhang
        val guZhangState = zhuangtaiInfo.guZhangState
        if (guZhangState.size > 0) { //故障
            view3.findViewById<TextView>(R.id.tvguzhang).text = resources.getString(R.string.guzhangzhuangtai)+" "+guZhangState.size+" "
        } else { //正常无
            view3.findViewById<TextView>(R.id.tvguzhang).text = resources.getString(R.string.guzhangzhuangtai) +resources.getString(R.string.wu)
        }
        graidGuzhangAdapter.setDataList(guZhangState)
        //junheng
        graidJunhengAdapter.setDataList(zhuangtaiInfo.junHengState)
        //gaojing
        val gaoJingState = ArrayList(zhuangtaiInfo.gaoJingState1)
        gaoJingState.addAll(zhuangtaiInfo.gaoJingState2)
        if (gaoJingState.size > 0) {
            view3.findViewById<TextView>(R.id.tvgaojing).text = resources.getString(R.string.gaojingzhuangtai)+" "+gaoJingState.size + " "
        } else {
            view3.findViewById<TextView>(R.id.tvgaojing).text = resources.getString(R.string.gaojingzhuangtai)+resources.getString(R.string.wu)
        }
        graidGaojingAdapter.setDataList(gaoJingState)
        //认证故障
        val renZhengGZ = zhuangtaiInfo.renZhengGZState1
        if (renZhengGZ.size > 0) {
            view3.findViewById<TextView>(R.id.tvrenzheng).text = resources.getString(R.string.renzhengguzhang)+" "+renZhengGZ.size+" "
        } else {
            view3.findViewById<TextView>(R.id.tvrenzheng).text = resources.getString(R.string.renzhengguzhang)+resources.getString(R.string.wu)
        }
        graidRenzhengAdapter.setDataList(renZhengGZ)
        //写入色状态更新
        val zhiShiState3: ArrayList<Boolean> = zhuangtaiInfo.zhiShiState3
        view3.findViewById<CheckBox>(R.id.cbjiaremozhishi).isChecked = zhiShiState3[7]
        view3.findViewById<CheckBox>(R.id.cbjiaremozhishi).text = if (zhiShiState3[7]) {
            "On" //开启On
        } else {
            "Off" //"关闭"
        }
        view3.findViewById<CheckBox>(R.id.cbguanji).isChecked = zhiShiState3[6]
        view3.findViewById<CheckBox>(R.id.cbguanji).text = if (zhiShiState3[6]) {
            "On" //开启On
        } else {
            "Off" //"关闭"
        }
        view3.findViewById<CheckBox>(R.id.cbacin).isChecked = zhiShiState3[5]
        view3.findViewById<CheckBox>(R.id.cbacin).text = if (zhiShiState3[5]) {
            "On" //开启On
        } else {
            "Off" //"关闭"
        }
        view3.findViewById<CheckBox>(R.id.cbchongdianqifanjie).isChecked = zhiShiState3[4]
        view3.findViewById<CheckBox>(R.id.cbchongdianqifanjie).text =
            if (zhiShiState3[4]) {
                "On" //开启On
            } else {
                "Off" //"关闭"
            }
        view3.findViewById<CheckBox>(R.id.cbpackgongdian).isChecked = zhiShiState3[3]
        view3.findViewById<CheckBox>(R.id.cbpackgongdian).text = if (zhiShiState3[3]) {
            "On" //开启On
        } else {
            "Off" //"关闭"
        }
        view3.findViewById<CheckBox>(R.id.cbdfetzhishi).isChecked = zhiShiState3[2]
        view3.findViewById<CheckBox>(R.id.cbdfetzhishi).text = if (zhiShiState3[2]) {
            "On" //开启On
        } else {
            "Off" //"关闭"
        }
        view3.findViewById<CheckBox>(R.id.cbcfetzhishi).isChecked = zhiShiState3[1]
        view3.findViewById<CheckBox>(R.id.cbcfetzhishi).text = if (zhiShiState3[1]) {
            "On" //开启On
        } else {
            "Off" //"关闭"
        }
        view3.findViewById<CheckBox>(R.id.cbxianliuzhishi).isChecked = zhiShiState3[0]
        view3.findViewById<CheckBox>(R.id.cbxianliuzhishi).text = if (zhiShiState3[0]) {
            "On" //开启On
        } else {
            "Off" //"关闭"
        }
        // Indices 0 to 5 and 7 are shown and index 6 is not. Indices 5 and 4 are inverted, so true
        // unticks the box and shows "Off", while index 3 shows "low" or "high" instead of On/Off.
        val writeControlState4: ArrayList<Boolean> = zhuangtaiInfo.kongZhiState4
        view3.findViewById<CheckBox>(R.id.cbceshimoshi).isChecked = writeControlState4[7]
        view3.findViewById<CheckBox>(R.id.cbceshimoshi).text =
            if (writeControlState4[7]) {
                "On" //开启On
            } else {
                "Off" //"关闭"
            }
        view3.findViewById<CheckBox>(R.id.cbledgaojing).isChecked = !writeControlState4[5]
        view3.findViewById<CheckBox>(R.id.cbledgaojing).text = if (writeControlState4[5]) {
            "Off" //"关闭"
        } else {
            "On" //开启On
        }
        view3.findViewById<CheckBox>(R.id.cbchongdianxianliu).isChecked = !writeControlState4[4]
        view3.findViewById<CheckBox>(R.id.cbchongdianxianliu).text =
            if (writeControlState4[4]) {
                "Off" //"关闭"
            } else {
                "On" //开启On
            }
        view3.findViewById<CheckBox>(R.id.cbxianliudangwei).isChecked = writeControlState4[3]
        view3.findViewById<CheckBox>(R.id.cbxianliudangwei).text =
            if (writeControlState4[3]) {
                "low"
            } else {
                "high"
            }

        view3.findViewById<CheckBox>(R.id.cbdfetgongneng).isChecked = writeControlState4[2]
        view3.findViewById<CheckBox>(R.id.cbdfetgongneng).text = if (writeControlState4[2]) {
            "On" //开启On
        } else {
            "Off" //"关闭"
        }
        view3.findViewById<CheckBox>(R.id.cbcfetgongneng).isChecked = writeControlState4[1]
        view3.findViewById<CheckBox>(R.id.cbcfetgongneng).text = if (writeControlState4[1]) {
            "On" //开启On
        } else {
            "Off" //"关闭"
        }
        view3.findViewById<CheckBox>(R.id.cbfengmingqi).isChecked = writeControlState4[0]
        view3.findViewById<CheckBox>(R.id.cbfengmingqi).text = if (writeControlState4[0]) {
            "On" //开启On
        } else {
            "Off" //"关闭"
        }
    }
    @SuppressLint("SetTextI18n")
    private fun updateDataState4() {
        //更新界面
        val devicestate = FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
        val chanpinInfo = devicestate.chanpin_data_HashMap[strPackNumber] ?: return
        view4.findViewById<TextView>(R.id.tvAddr).text = chanpinInfo.iPackDZ.toString()
        view4.findViewById<TextView>(R.id.tvYingjianbanben).text = chanpinInfo.strYingjianBB.toString()
        view4.findViewById<TextView>(R.id.tvRuanjianbanben).text = chanpinInfo.strRuanjianBB.toString()
        view4.findViewById<TextView>(R.id.tvBMSSN).text = chanpinInfo.strBMSSN.toString()
        view4.findViewById<TextView>(R.id.tvSN).text = chanpinInfo.strPackSN.toString()
        view4.findViewById<TextView>(R.id.tvXieyibanben).text = chanpinInfo.strPackXieYiBB.toString()
    }
    @SuppressLint("SetTextI18n")
    private fun updateJiBenDataState1(){
        //更新界面
        val devicestate = FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(SinglePackInfoActivity.getInstance().nowCtrDeviceID)
        val jibenInfo = devicestate.jiben_data_HashMap["00"] ?: return
        updateSOC(jibenInfo.iSOC)
        view1.findViewById<TextView>(R.id.tvSOH).text = jibenInfo.iSOH.toString()+"%"
        // Current, the voltages and the remaining, full and design capacities are stored as tenths
        // of their display units and are multiplied by 10 here; charge and discharge capacity,
        // cycle count and the cell extremes are shown raw.
        view1.findViewById<TextView>(R.id.tvPackdianliu).text = (jibenInfo.iPackDL * 10).toString()
        view1.findViewById<TextView>(R.id.tvPackdianya).text = (jibenInfo.iPackZY * 10).toString()
        view1.findViewById<TextView>(R.id.tvXHcishu).text = jibenInfo.iXunHuanCS.toString()
        view1.findViewById<TextView>(R.id.tvZongYa).text = (jibenInfo.iZongYa * 10).toString()
        view1.findViewById<TextView>(R.id.tvDianLiu).text = (jibenInfo.iDianLiu * 10).toString()
        view1.findViewById<TextView>(R.id.tvSYrongliang).text = (jibenInfo.iShengYuRL * 10).toString()
        view1.findViewById<TextView>(R.id.tvCMrongliang).text = (jibenInfo.iManChongRL *10).toString()
        view1.findViewById<TextView>(R.id.tvSJrongliang).text = (jibenInfo.iSheJiRL * 10).toString()
        view1.findViewById<TextView>(R.id.tvCDianrongliang).text = jibenInfo.iChongDianRL.toString()
        view1.findViewById<TextView>(R.id.tvFDrongliang).text = jibenInfo.iFangDianRL.toString()
        view1.findViewById<TextView>(R.id.tvZuiGaodizhi).text = jibenInfo.iZuiGaoDianYaDizhi.toString()
        view1.findViewById<TextView>(R.id.tvZuiGaodianya).text = jibenInfo.iZuiGaoDianYa.toString()
        view1.findViewById<TextView>(R.id.tvZuiDidizhi).text=jibenInfo.iZuiDiDianYaDizhi.toString()
        view1.findViewById<TextView>(R.id.tvZuiDidianya).text = jibenInfo.iZuiDiDianYa.toString()
        view1.findViewById<TextView>(R.id.tvZuiGaoWendizhi).text = jibenInfo.iZuiGaoWenDuDizhi.toString()
        // The temperatures use the same offset as page 2 but without the zero check, so a raw 2730
        // shows "0.0" and a raw 0 shows "-273.0".
        view1.findViewById<TextView>(R.id.tvZuiGaowendu).text = String.format("%.1f",  (jibenInfo.iZuiGaoWenDu-2730) / 10f)
        view1.findViewById<TextView>(R.id.tvMOSwendu).text = String.format("%.1f",  (jibenInfo.iMosWenDu - 2730) / 10f)
        view1.findViewById<TextView>(R.id.tvZuiDiWendizhi).text = jibenInfo.iZuiDiWenDuDizhi.toString()
        view1.findViewById<TextView>(R.id.tvZuiDiwendu).text = String.format("%.1f", (jibenInfo.iZuiDiWenDu - 2730) / 10f)
        view1.findViewById<TextView>(R.id.tvHuanJingwendu).text = String.format("%.1f", (jibenInfo.iHuanJingWenDu-2730) / 10f)
    }
    //电池电压指针
    private fun updateNowDianYaValue(iValue: Int){
        // The float divisor keeps the result fractional; for example, 40000 gives 40000 / 80000 *
        // 270 + 45 = 180 degrees.
        val degree: Float = iValue / 80000f * 270f + 45
        val imageZhiZhen = view2.findViewById<ImageView>(R.id.imgZhiZhen)
        startAnimator(imageZhiZhen, imageZhiZhen.rotation, degree, 1000L)
    }
    //SOC
    private fun updateSOC(iSOC: Int){
        val progress = view1.findViewById<CircleProgress>(R.id.circle_progress_bar)
        progress.setValue(iSOC.toFloat())
        view1.findViewById<TextView>(R.id.tvSOC).setText("SOC:"+iSOC+"%")
        when {
            // Values below 10, including negative ones, use the 10 icon, and values of 90 or more,
            // including values above 100, use the 100 icon, so every integer selects an image.
            iSOC < 10 -> {
                view1.findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_10)
            }
            10 <= iSOC && 20 > iSOC -> {
                view1.findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_20)
            }
            20 <= iSOC && 30 > iSOC -> {
                view1.findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_30)
            }
            30 <= iSOC && 40 > iSOC -> {
                view1.findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_40)
            }
            40 <= iSOC && 50 > iSOC -> {
                view1.findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_50)
            }
            50 <= iSOC && 60 > iSOC -> {
                view1.findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_60)
            }
            60 <= iSOC && 70 > iSOC -> {
                view1.findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_70)
            }
            70 <= iSOC && 80 > iSOC -> {
                view1.findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_80)
            }
            80 <= iSOC && 90 > iSOC -> {
                view1.findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_90)
            }
            iSOC >= 90 -> {
                view1.findViewById<ImageView>(R.id.imgCellIcon).setImageResource(R.drawable.img_pack_100)
            }
        }
    }
}
