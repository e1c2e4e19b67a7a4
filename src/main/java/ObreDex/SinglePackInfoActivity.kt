/*
 * Shows one battery-pack device's data across five tabs and sends the read commands that feed
 * them. onCreate reads the device ID, name and link type from the intent, requests version info
 * and a protocol list into the shared device state, then builds the tab bar. A tab change while
 * resumed, a subpage change, or onResume runs querySomeThingByNumber, which restyles the header
 * and sends the page's command through SendCmdData. A tag list records which pages have loaded,
 * and that flag is passed inverted with every send. EventBus messages can close the activity
 * through a disconnect dialog, and changetime schedules lease-expiry dialogs through chained
 * CountDownTimers.
 */
package ObreDex

import ObreDex.data.CreateCtrDataHelper
import ObreDex.data.FirstDataAnalysisHelper
import ObreDex.data.LeaseBean
import ObreDex.data.ResultDeviceVerInfo
import ObreDex.view.DefaultFragmentTabAdapter
import ObreDex.view.PackFragmentTabLayout

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.smartIPandeInfo.data.BLEMessageInfo

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Arrays
import java.util.Locale
import java.util.Timer

import kotlin.concurrent.fixedRateTimer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pl.droidsonroids.gif.GifImageView

import alterio.BaseActivity
import alterio.data.NibianqidataInfo
import alterio.HomeFragment
import alterio.http.HttpHelperByUser
import alterio.http.HttpHelperByUser.HttpHelperCallBack
import alterio.myView.LeaseDialog
import alterio.myView.DisconnectTipDialog
import alterio.myView.DisconnectTipDialog.PeriodListener

/**
 * The activity is also the click listener for the header and shortcut views wired in initView;
 * onClick turns them into tab switches, a broadcast or finish.
 */
class SinglePackInfoActivity :BaseActivity() , View.OnClickListener {


    /**
     * Becomes true once a lease dialog has been shown. Only the countdown's onFinish resets it, so
     * showleasedailog displays a dialog at most once per countdown round.
     */
    private var isleanceshow=false
    /**
     * Public and never set in this class. Like zuling, it must be true before any lease dialog or
     * countdown runs.
     */
    var iszulingdevice=false
    var leaseBean:LeaseBean?=null


    /**
     * Holds the most recent LeaseDialog. Every showleasedailog call replaces it, and the
     * countdown's onFinish reads it to decide whether to show again.
     */
    var dailog: LeaseDialog? = null
    /**
     * Holds the lease countdown that is running now. It is cancelled and cleared before each new
     * round and in onDestroy, so onFinish cannot reopen a dialog afterwards.
     */
    var countDownTimer: CountDownTimer? = null
    lateinit var timer: Timer
    private var strNowCtrDeviceID: String =""
    private var strNowCtrDeviceName: String = ""
    /**
     * Exposed read-only through jiaoZhunCtrPwd and never changed here.
     */
    private var strJiaoZhunCtrPwd: String = "4321"
    private val TAG:String="SinglePackInfoActivity"


    lateinit var fragmentTabHost: PackFragmentTabLayout
    /**
     * Position in this array is the tab index kept in iNowFragmentPager. createView indexes
     * textViewArray and drawables by the same pos, so all three arrays must keep the same order
     * and length.
     */
    private val fragmentClass: Array<Class<*>> = arrayOf(
        HuiZongFragment::class.java,
        ShiShiFragment::class.java,
        LiShiFragment::class.java,
        CanShuFragment::class.java,
        SheBeiFragment::class.java
    )
    /**
     * Badge views, collected in the order createView builds the tabs. Each starts hidden.
     */
    private var tvRedIconList = ArrayList<TextView>()
    /**
     * onCreate replaces these literals with string resources before initView runs, so the tabs
     * show the resource texts.
     */
    private var textViewArray: Array<String> = arrayOf("汇总数据", "实时监控", "历史数据", "参数设置", "设备信息")//定义数组来存放Button的文字内容

    private val drawables =
        arrayOf(R.drawable.tab_huizong_btn, R.drawable.tab_shishi_btn, R.drawable.tab_lishi_btn, R.drawable.tab_canshu_btn, R.drawable.tab_shebei_btn)


    /**
     * initView resets this to 1, and it appears only in the query log. The private setter keeps it
     * read-only from outside.
     */
    var iNowPackNumber: Int = 1
        private set
    /**
     * Index of the selected tab, from 0 to 4. The adapter's onClick updates it, and
     * querySomeThingByNumber branches on it.
     */
    private var iNowFragmentPager: Int = 0
    /**
     * Subpage inside tab 1. Values 0 to 3 pick one of four read commands, and any other value
     * sends nothing.
     */
    private var iSSViewPagerNumber: Int = 0

    /**
     * When true, the device link is Bluetooth. It is passed with every send and decides whether
     * onDestroy disconnects Bluetooth.
     */
    private var blCtrTypeBLE: Boolean = false

    /**
     * Public list that querySomeThingByNumber rebuilds for tab 4. Only the first entry is sent
     * there; the rest stay in the list.
     */
    var sheBeiFragmentQueryList = ArrayList<String>()
    var canShuFragmentQueryList = ArrayList<String>()




    /**
     * Keeps the activity last passed through onCreate. Calling getInstance before any onCreate
     * throws UninitializedPropertyAccessException, because the property is lateinit.
     */
    companion object {
        private lateinit var singlePackInfoActivity: SinglePackInfoActivity

        fun getInstance(): SinglePackInfoActivity {
            return singlePackInfoActivity
        }
    }

    /**
     * True between onResume and onPause. Tab clicks send a query only while it is true.
     */
    private var isActivityShow = false

      private fun getGetLease() {

          HttpHelperByUser.getInstance().GetLease(this, "zh", strNowCtrDeviceName, object :HttpHelperCallBack{
              @RequiresApi(Build.VERSION_CODES.O)
              override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                  val leasebeannow = strResultInfo as LeaseBean
                  leaseBean = leasebeannow
                  if(leasebeannow.code==1 && leasebeannow.data!=null){
                      val data = leasebeannow.data!!
                      if(data.isLeaseEnabled){
                          zuling=true
                          // 获取当前日期
                          val currentDate: LocalDate = LocalDate.now()
                          val endtime = leasebeannow.data!!.leaseEndTime
                          Log.e("当前日期",currentDate.toString()+"////租赁截止日期"+endtime.substring(0,10))
                          // 获取当前时间（毫秒）
                          val currentTimeMillis = System.currentTimeMillis()

                          val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                          val date = sdf.parse(leasebeannow.data!!.leaseEndTime)
                          Log.e("当前日期","////租赁截止日期年月"+date?.time+"///"+currentTimeMillis)
                      }
                  }

              }

              override fun onError(iCode: Int, strErrorInfo: String?) {

              }

          })

    }

    /**
     * Public, and set true in getGetLease when the lease response has code 1, non-null data and
     * leasing enabled. changetime and the dialog helpers do nothing while it is false.
     */
    var zuling=false

    /**
     * Works as a set of page tags whose data has loaded. addInitDataByPage keeps the entries
     * unique.
     */
    private var initDataByPageList = ArrayList<String>()

    /**
     * Runs from onCreate, so each new activity starts with every page treated as not yet loaded.
     */
    private fun initDataByPage() {
        initDataByPageList.clear()
    }

    var leanceendtime:String=""

    val nowCtrDeviceID: String
        get() = strNowCtrDeviceID

    fun getNowCtrDeviceName(): String {
        return strNowCtrDeviceName
    }

    val jiaoZhunCtrPwd: String
        get() = strJiaoZhunCtrPwd

    fun isCtrTypeBLE(): Boolean {
        return blCtrTypeBLE
    }

    /**
     * Opens the disconnect notice. Its refresh callback finishes the activity, and its cancel
     * callback does nothing.
     */
    private fun showdiscontent() {
        val title = resources.getString(R.string.devicediscontenttip)
        val perioListener: PeriodListener = object : PeriodListener {
            override fun refreshListener(strResult: String?) {
                finish()
            }

            override fun cancle() {}
        }
        DisconnectTipDialog(
            this,
            R.style.ASlideDialog,
            title,
            perioListener, "", "edit_type_number", 7
        ).show()
    }


    @SuppressLint("SuspiciousIndentation")
    private fun showleasedailog(tiancishu: Int, data: String,dismisie: Int) {
        dailog = LeaseDialog(this,0,tiancishu.toString(),data,dismisie)
        if(isleanceshow==false){
            if (dailog != null) {
                dailog?.let {
                    if (!it.isShowing) {
                        dailog?.let {
                            it.show()
                        }

                    }

                }

            }
        }
        isleanceshow=true

    }
    /**
     * Needs both iszulingdevice and zuling. It shows the dialog now, then starts the first
     * countdown so later popups fall on fixed steps from the end time. Mode 3 gets no countdown
     * and is shown only once.
     */
    private fun showleasedailogcycleforehoures(
        datatime: Long,
        tiancishu: Int,
        data: String,
        nowtime: Long,
        dismisie: Int
    ) {

        if(iszulingdevice&&zuling){
            showleasedailog(tiancishu, data,dismisie)
            if(dismisie==1){  //循环4个小时显示一次
                // Example: with 50 h left, 50 h mod 4 h = 2 h. The next popup comes at 48 h left,
                // and the 4 h rounds then fall on 44 h, 40 h and so on.
                daojishi(tiancishu,data,(datatime-nowtime)%( 4*60*60*1000),dismisie)
            }else if (dismisie==2){ //循环2个小时显示一次
                // Example: 5 h past the end, 5 h mod 2 h = 1 h, so the wait is 2 h − 1 h = 1 h.
                // The popup then lands at 6 h past the end, on an even 2 h step.
                daojishi(tiancishu,data,(7200000-((nowtime-datatime)%(  2*60*60*1000))),dismisie)
            }
        }

    }

    // 倒计时结束后再次弹出租赁提示，并按类型开始下一轮倒计时
    private fun daojishi(tiancishu: Int, data: String, lefttime: Long,dismisie: Int) {

        val milliseconds: Long = lefttime // Y毫秒

        // The flags are checked again here, so a countdown only starts, or restarts from onFinish,
        // while both are still true.
        if(iszulingdevice&&zuling){
            Log.d("CountDownTimer", "Seconds remaining:+++++++++++++ " + (milliseconds))

            // onTick only logs. All the work happens in onFinish once the full interval has
            // passed.
            val timer = object : CountDownTimer(milliseconds, 1000) { // 倒计时 Y毫秒，每秒触发一次onTick
                override fun onTick(millisUntilFinished: Long) {
                    Log.d("CountDownTimer", "Seconds remaining: " + millisUntilFinished / 1000)
                }

                override fun onFinish() {
                    Log.d("CountDownTimer", "Countdown finished!")
                    // Clearing the flag first lets showleasedailog display again in this round.
                    isleanceshow=false
                    if(dailog!=null){
                        if(dailog!!.isShowing()==false){
                            showleasedailog(tiancishu, data,dismisie)
                        }
                    }

                    // Clears the field before scheduling, so the recursive daojishi call stores
                    // its new timer in countDownTimer.
                    if(countDownTimer!=null){
                        countDownTimer?.cancel()
                    }
                    countDownTimer=null
                    // After the first aligned wait, later rounds use a fixed 4 h (mode 1) or 2 h
                    // (mode 2) interval. Any other mode stops the chain.
                    if(dismisie==1){  //循环4个小时显示一次
                        daojishi(tiancishu,data,(14400000),dismisie)
                    }else if (dismisie==2){ //循环2个小时显示一次
                        daojishi(tiancishu,data,(7200000),dismisie)
                    }

                }
            }
            countDownTimer = timer
            timer.start()
        }

    }
    /**
     * indexOf is a linear search; a tag that is already present is ignored, so adding it twice
     * changes nothing.
     */
    fun addInitDataByPage(strTag: String) {
        if (initDataByPageList.indexOf(strTag) < 0) {
            initDataByPageList.add(strTag)
        }
    }

    /**
     * Returns true only after some caller has registered the tag with addInitDataByPage.
     */
    fun isInitedDataByPage(strTag: String): Boolean {
        return if (initDataByPageList.indexOf(strTag) >= 0) true else false
    }

    /**
     * Needs setContentView and the localized textViewArray first, because it looks up views and
     * builds tab labels from the array.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tvCanshubaocun).visibility = View.GONE
        iNowPackNumber = 1

        fragmentTabHost = findViewById<PackFragmentTabLayout>(R.id.tab_layout)
        // The adapter gets copies of the three arrays as lists, but createView reads the arrays
        // directly by position.
        fragmentTabHost.init(supportFragmentManager).setFragmentTabLayoutAdapter(
            TAG,
            object : DefaultFragmentTabAdapter(
                Arrays.asList(*fragmentClass),
                Arrays.asList(*textViewArray),
                Arrays.asList(*drawables)
            ) {
                override fun createView(pos: Int, vTag: String): View {
                    // Inflated with a null parent. The tab layout attaches the returned view
                    // itself.
                    var tabView = LayoutInflater.from(mContext).inflate(R.layout.tab_item, null)
                    var img = tabView.findViewById<ImageView>(R.id.img)
                    img.setImageResource(drawables.get(pos));
                    var text = tabView.findViewById<TextView>(R.id.tab_text)
                    text.text = textViewArray.get(pos)

                    var tvRedIcon = tabView.findViewById<TextView>(R.id.tvRedIcon)
                    tvRedIcon.visibility = View.GONE

                    tvRedIconList.add(tvRedIcon)

                    return tabView
                }

                // Clicking the tab that is already selected does nothing. A new tab sends its
                // query only while the activity is resumed; otherwise onResume sends it later.
                override fun onClick(pos: Int, vTag: String) {
                    Log.e(TAG, "onClick:" + pos + ",vTag:" + vTag)
                    if(iNowFragmentPager!=pos){
                        iNowFragmentPager = pos
                        if (isActivityShow) {
                            querySomeThingByNumber()
                        }
                    }

                }
            }).creat()

        // The caller can open a specific tab with the "page" extra, which defaults to tab 0.
        var  iNowPage=  intent.getIntExtra("page",0)
        fragmentTabHost.setSwitchFragmentPage(iNowPage)

        findViewById<TextView>(R.id.tvTitleName).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDelete).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCanshubaocun).setOnClickListener(this)
        findViewById<ImageView>(R.id.img0).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llpackshuju).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lllishishuju).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llcanshushezhi).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llshebeixinxi).setOnClickListener(this)
    }


    /**
     * The setup order matters. The static instance and the EventBus registration come first, then
     * the intent extras, then the labels that initView needs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_pack)

        singlePackInfoActivity = this

        EventBus.getDefault().register(this)
      // Both extras are required; the !! throws a NullPointerException if either is missing.
      strNowCtrDeviceID=  intent.getStringExtra("devID")!!
        strNowCtrDeviceName=intent.getStringExtra("devN")!!
        blCtrTypeBLE = intent.getBooleanExtra("ctrTypeBLE", false)
        if (!blCtrTypeBLE) {
            HomeFragment.getInstance().pagetag = "0"
        }

        textViewArray = arrayOf(
            resources.getString(R.string.huizongshuju),
            resources.getString(R.string.shishijiankong),
            resources.getString(R.string.lishishuju),
            resources.getString(R.string.canshushezhi),
            resources.getString(R.string.shebeixinxi)
        )
        // The two network requests run asynchronously. Their callbacks write into the shared
        // device state looked up by strNowCtrDeviceID, which is set above.
        getdeviceversion()
        initView()
        initDataByPage()

        getnibianxieyilsit()

    }

    private fun getnibianxieyilsit() {
        // Both keys are read from shared preferences and passed unchanged as request parameters.
        var version= DemoApplication.getInstance().getValueBySharedPreferences("HardwareVersion")
        var sofeversion=DemoApplication.getInstance().getValueBySharedPreferences("SoftVersion")
        HttpHelperByUser.getInstance().getnibianlistdata(this,"zh",version,sofeversion,object :HttpHelperCallBack{
            override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                // 逆变器协议目录按类型放入当前设备，设备信息页从中选协议
                val devicestate = FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(strNowCtrDeviceID)
                // Both lists are emptied before they are refilled, so a repeat success does not
                // duplicate entries. An error leaves them as they were.
                devicestate.canListdata.clear()
                devicestate.sibwListdata.clear()
                for (item in (strResultInfo as NibianqidataInfo).data) {
                    if (item.dType == "CAN") devicestate.canListdata.add(item) else devicestate.sibwListdata.add(item)
                }
            }

            override fun onError(iCode: Int, strErrorInfo: String?) {

            }

        })
    }

    /**
     * On success, it dismisses the loading dialog and copies four version fields into the device
     * state that the fragments read by device ID. Errors are ignored.
     */
    private fun getdeviceversion() {
        HttpHelperByUser.getInstance().getBMSPACKInfoByDeviceName(this,strNowCtrDeviceName,object :HttpHelperCallBack{
            override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                getLoadingDialog().dismiss()
                var bmsDeviceInfo= FirstDataAnalysisHelper.getInstance().getDeviceStateByDevID(strNowCtrDeviceID)
                var bmsDeviceVersionInfo = strResultInfo as ResultDeviceVerInfo
                bmsDeviceInfo.str_ruanjian_banben=bmsDeviceVersionInfo.data.softwareVersion
                bmsDeviceInfo.str_neibu_ruanjian_banben=bmsDeviceVersionInfo.data.internalSoftwareVersion
                bmsDeviceInfo.str_yingjian_banben=bmsDeviceVersionInfo.data.hardwareVersion
                bmsDeviceInfo.prod_Type=bmsDeviceVersionInfo.data.thingType
            }

            override fun onError(iCode: Int, strErrorInfo: String?) {

            }

        })
    }

    private fun startTimer() {
        timer = fixedRateTimer("", false, 0L, 60000L) {
            Log.d("MainActivity", "得瑟中。。。")
            if (iNowFragmentPager == 0) {
                var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A00", "")
                SendCmdData(strSend, isInitedDataByPage("HuiZongFragment"))
            } else if (iNowFragmentPager == 1) {
                if (iSSViewPagerNumber == 0) {
                    var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A01", "0101")
                    SendCmdData(strSend, isInitedDataByPage("ShiShiFragment0"))
                } else if (iSSViewPagerNumber == 1) {
                    var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A02", "0101")
                    SendCmdData(strSend, isInitedDataByPage("ShiShiFragment1"))
                } else if (iSSViewPagerNumber == 2) {
                    var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A03", "0101")
                    SendCmdData(strSend, isInitedDataByPage("ShiShiFragment2"))
                } else if (iSSViewPagerNumber == 3) {
                    var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A04", "0101")
                    SendCmdData(strSend, isInitedDataByPage("ShiShiFragment3"))
                }
            } else if (iNowFragmentPager == 3) {
                canShuFragmentQueryList.clear()
                canShuFragmentQueryList.add("0000_0000_004A")
                canShuFragmentQueryList.add("0000_F101_F107")
                canShuFragmentQueryList.add("0002")
                var strCmdInfoBuff = canShuFragmentQueryList.get(0)
                var strCmdInfoBuffType = strCmdInfoBuff.split("_")
                if (strCmdInfoBuffType.size > 0) {
                    var lC_StartId = Integer.parseInt(strCmdInfoBuffType.get(1), 16)
                    var lC_EndId = Integer.parseInt(strCmdInfoBuffType.get(2), 16)
                    var strNumberSend = String.format("%04X", (lC_EndId - lC_StartId) + 1)
                    strNumberSend = strCmdInfoBuffType.get(1) + strNumberSend
                    var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, strCmdInfoBuffType.get(0), strNumberSend)
                    SendCmdData(strSend, isInitedDataByPage("CanShuFragment"))
                } else {
                    var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, canShuFragmentQueryList.get(0), "")
                    SendCmdData(strSend, isInitedDataByPage("CanShuFragment"))
                }
            } else if (iNowFragmentPager == 4) {
                sheBeiFragmentQueryList.clear()
                sheBeiFragmentQueryList.add("0007")
                sheBeiFragmentQueryList.add("000C")
                sheBeiFragmentQueryList.add("000D")
                var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, sheBeiFragmentQueryList.get(0), "")
                SendCmdData(strSend, isInitedDataByPage("SheBeiFragment"))
            }
        }
    }

    private fun stopTimer() {
        timer.cancel()
        Log.d("MainActivity", "醒醒！！！")
    }

    /**
     * Re-queries at once with the new subpage, whether or not isActivityShow is true.
     */
    fun setSSViewPagerNumber(iNewPage: Int) {
        iSSViewPagerNumber = iNewPage
        querySomeThingByNumber()
    }


    /**
     * Undoes the setup from onCreate: stops sending, removes the EventBus registration, and
     * disconnects Bluetooth only when the link is Bluetooth.
     */
    override fun onDestroy() {
        super.onDestroy()
        DemoApplication.getInstance().stopSend()
        EventBus.getDefault().unregister(this)
        if (blCtrTypeBLE) {
            DemoApplication.getInstance().disconnectBluetooth()
        }

        // Cancelling stops a pending onFinish from showing a dialog and starting another round on
        // a destroyed activity.
        if(countDownTimer!=null){
            countDownTimer?.cancel()
        }
        countDownTimer=null
    }

    /**
     * Clearing the flag keeps tab clicks from sending queries while paused; onResume re-queries
     * the current tab.
     */
    override fun onPause() {
        super.onPause()
        isActivityShow = false
    }


    /**
     * Delivered on the main thread, so it can touch views directly. Only messages with iCode 0 are
     * handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(bleMessageInfo: BLEMessageInfo) {
        if (bleMessageInfo.iCode == 0) {
            // False means the link is down. The user sees the message and a connecting label, and
            // the disconnect dialog can then finish the activity.
            if (bleMessageInfo.blParam == false) {
                getLoadingDialog().dismiss()
                 showToast(bleMessageInfo.strParam)
                showConnectingText( resources.getString(R.string.lianjie_zhong))
                showdiscontent()
            } else {
                findViewById<GifImageView>(R.id.gifWait).setImageResource(R.drawable.img_wait_animation4)
                getLoadingDialog().dismiss()
            }
        }
    }




    /**
     * Sets isActivityShow before querying, so the first query after a pause is sent here rather
     * than lost.
     */
    override fun onResume() {
        super.onResume()
        Log.e(TAG, "onResume:nowFragmentPager:" + iNowFragmentPager)
        isActivityShow = true
        querySomeThingByNumber()
    }

    /**
     * Called on resume, on a tab change while resumed, and on a subpage change. It restyles the
     * header for the current tab, then sends that page's first read command.
     */
    fun querySomeThingByNumber() {
        Log.e(
            TAG,
            "querySomeThingByNumber，查询Pack：" + iNowPackNumber + "的" + iNowFragmentPager + "页"
        )

        // All five icons are cleared, but only tv1 to tv4 are reset to grey; tab 0 has no text
        // view recolored.
        findViewById<ImageView>(R.id.img0).isSelected = false
        findViewById<ImageView>(R.id.img1).isSelected = false
        findViewById<ImageView>(R.id.img2).isSelected = false
        findViewById<ImageView>(R.id.img3).isSelected = false
        findViewById<ImageView>(R.id.img4).isSelected = false
        findViewById<TextView>(R.id.tv1).setTextColor(resources.getColor(R.color.black_hui))
        findViewById<TextView>(R.id.tv2).setTextColor(resources.getColor(R.color.black_hui))
        findViewById<TextView>(R.id.tv3).setTextColor(resources.getColor(R.color.black_hui))
        findViewById<TextView>(R.id.tv4).setTextColor(resources.getColor(R.color.black_hui))
        if (iNowFragmentPager == 0) {
            findViewById<ImageView>(R.id.img0).isSelected = true
            findViewById<TextView>(R.id.tvCanshubaocun).visibility = View.GONE
            findViewById<TextView>(R.id.tvTitleHuizong).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTitleHuizong).setText(resources.getString(R.string.huizongshuju))
            findViewById<TextView>(R.id.tvTitleName).visibility = View.GONE

            // This send always passes false, so SendCmdData forwards true whether or not the page
            // has loaded.
            var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0004", "")

            SendCmdData(strSend, false)
        } else if (iNowFragmentPager == 1) {
            findViewById<ImageView>(R.id.img1).isSelected = true
            findViewById<TextView>(R.id.tv1).setTextColor(resources.getColor(R.color.pc_default_green))
            findViewById<TextView>(R.id.tvCanshubaocun).visibility = View.GONE
            findViewById<TextView>(R.id.tvTitleHuizong).visibility = View.GONE
            findViewById<TextView>(R.id.tvTitleName).visibility = View.VISIBLE

            // The page-init tag here depends on the subpage, from ShiShiFragment0 to
            // ShiShiFragment3.
            if (iSSViewPagerNumber == 0) {
                var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A01", "0101")
                SendCmdData(strSend, isInitedDataByPage("ShiShiFragment0"))

            } else if (iSSViewPagerNumber == 1) {
                var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A02", "0101")
                SendCmdData(strSend, isInitedDataByPage("ShiShiFragment1"))
            } else if (iSSViewPagerNumber == 2) {
                var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A03", "0101")
                SendCmdData(strSend, isInitedDataByPage("ShiShiFragment2"))
            } else if (iSSViewPagerNumber == 3) {
                var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A04", "0101")
                SendCmdData(strSend, isInitedDataByPage("ShiShiFragment3"))
            }
        } else if (iNowFragmentPager == 2) {
            // Tab 2 only updates the header and sends no command.
            findViewById<ImageView>(R.id.img2).isSelected = true
            findViewById<TextView>(R.id.tv2).setTextColor(resources.getColor(R.color.pc_default_green))
            findViewById<TextView>(R.id.tvCanshubaocun).visibility = View.GONE
            findViewById<TextView>(R.id.tvTitleHuizong).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTitleHuizong).setText(resources.getString(R.string.lishishuju))
            findViewById<TextView>(R.id.tvTitleName).visibility = View.GONE

        } else if (iNowFragmentPager == 3) {
            findViewById<ImageView>(R.id.img3).isSelected = true
            findViewById<TextView>(R.id.tv3).setTextColor(resources.getColor(R.color.pc_default_green))

            // The save button appears only on this tab. Its click broadcasts "tvCanshubaocun".
            findViewById<TextView>(R.id.tvCanshubaocun).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTitleHuizong).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTitleHuizong).setText(resources.getString(R.string.canshushezhi))
            findViewById<TextView>(R.id.tvTitleName).visibility = View.GONE

            canShuFragmentQueryList.clear()
            canShuFragmentQueryList.add("0000_0000_004A")
            canShuFragmentQueryList.add("0000_F101_F107")
            canShuFragmentQueryList.add("0002")
            var strCmdInfoBuff = canShuFragmentQueryList.get(0)
            var strCmdInfoBuffType = strCmdInfoBuff.split("_")
            // Example: "0000_0000_004A" splits into ["0000", "0000", "004A"]. The count is 0x4A −
            // 0x0 + 1 = 75, formatted as "004B". The second argument becomes "0000" + "004B" =
            // "0000004B", and the command code is "0000".
            if (strCmdInfoBuffType.size > 1) {
                var lC_StartId = Integer.parseInt(strCmdInfoBuffType.get(1), 16)
                var lC_EndId = Integer.parseInt(strCmdInfoBuffType.get(2), 16)
                var strNumberSend = String.format("%04X", (lC_EndId - lC_StartId) + 1)
                strNumberSend = strCmdInfoBuffType.get(1) + strNumberSend
                var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, strCmdInfoBuffType.get(0), strNumberSend)
                SendCmdData(strSend, isInitedDataByPage("CanShuFragment"))
            } else {
                var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, canShuFragmentQueryList.get(0), "")
                SendCmdData(strSend, isInitedDataByPage("CanShuFragment"))
            }


        } else if (iNowFragmentPager == 4) {
            findViewById<ImageView>(R.id.img4).isSelected = true
            findViewById<TextView>(R.id.tv4).setTextColor(resources.getColor(R.color.pc_default_green))
            findViewById<TextView>(R.id.tvCanshubaocun).visibility = View.GONE
            findViewById<TextView>(R.id.tvTitleHuizong).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTitleHuizong).setText(resources.getString(R.string.shebeixinxi))
            findViewById<TextView>(R.id.tvTitleName).visibility = View.GONE

            // Five codes are listed, but only "0007" is sent here.
            sheBeiFragmentQueryList.clear()
            sheBeiFragmentQueryList.add("0007")
            sheBeiFragmentQueryList.add("0004")
            sheBeiFragmentQueryList.add("0005")
            sheBeiFragmentQueryList.add("000C")
            sheBeiFragmentQueryList.add("000D")
            var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, sheBeiFragmentQueryList.get(0), "")
            SendCmdData(strSend, isInitedDataByPage("SheBeiFragment"))


            Log.e(TAG, "initView: -------" + strSend)
        }
    }

    /**
     * Each shortcut switches tabs only when its tab is not already selected. The tab layout then
     * handles the change.
     */
    override fun onClick(v: View?) {
        when (v?.getId()) {
            com.peichengzhongxing.bms.R.id.tvDelete -> {
                finish()
            }

            com.peichengzhongxing.bms.R.id.tvTitleName -> {

            }
            com.peichengzhongxing.bms.R.id.tvCanshubaocun -> {
                // setPackage limits the broadcast to receivers in this app.
                sendBroadcast(Intent("tvCanshubaocun").setPackage(packageName))
            }
            com.peichengzhongxing.bms.R.id.img0 -> {

                if(iNowFragmentPager!=0){
                    fragmentTabHost.setSwitchFragmentPage(0)
                }
            }
            com.peichengzhongxing.bms.R.id.llpackshuju -> {

                if(iNowFragmentPager!=1){
                    fragmentTabHost.setSwitchFragmentPage(1)
                }
            }
            com.peichengzhongxing.bms.R.id.lllishishuju -> {
                if(iNowFragmentPager!=2){
                    fragmentTabHost.setSwitchFragmentPage(2)
                }

            }
            com.peichengzhongxing.bms.R.id.llcanshushezhi -> {

                if(iNowFragmentPager!=3){
                    fragmentTabHost.setSwitchFragmentPage(3)
                }
            }
            com.peichengzhongxing.bms.R.id.llshebeixinxi -> {
                if(iNowFragmentPager!=4){
                    fragmentTabHost.setSwitchFragmentPage(4)
                }
            }


        }
    }


    /**
     * This send and the three below each send one fixed read command. All four use the
     * "HuiZongFragment" tag for the init flag.
     */
    fun sendhuizong() {
        var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A00", "")
        SendCmdData(strSend, isInitedDataByPage("HuiZongFragment"))
    }

    fun sendzhuangtaixinxi(){
        var strSend = CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0A03", "0101")
        SendCmdData(strSend, isInitedDataByPage("HuiZongFragment"))
    }

    fun sendreadleacestate(){
        var strSend=CreateCtrDataHelper.getReadDataByLocNumber(0,0,"000F","")
        SendCmdData(strSend, isInitedDataByPage("HuiZongFragment"))
    }

    fun sendreadleacetime(){
        var strSend=CreateCtrDataHelper.getReadDataByLocNumber(0,0,"000E","")
        SendCmdData(strSend, isInitedDataByPage("HuiZongFragment"))
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun changetime(endtime: String) {
        Log.e("当前日期",LocalDate.now().toString()+"////租赁截止日期"+endtime)
        // 获取当前时间（毫秒）
        val currentTimeMillis = System.currentTimeMillis()

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        var endTimeMillis: Long? = null
        val date = sdf.parse(endtime)
        if (date != null) {
            endTimeMillis = date.time
        }
        Log.e("当前日期","////租赁截止日期年月"+endTimeMillis+"///"+currentTimeMillis)
        if(zuling==true){
            // Also true for every expired time, since that difference is negative. So the expired
            // branches below are reached through this check.
            if(endTimeMillis!!-currentTimeMillis<=259200000L){//剩余时间不超过三天
                if(endTimeMillis-currentTimeMillis<=259200000L&&endTimeMillis-currentTimeMillis>172800000L){
                    // Example: 60 h left falls in (48 h, 72 h], giving 3 days in mode 1, with the
                    // dialog repeating every 4 h.
                    showleasedailogcycleforehoures(endTimeMillis,3,endtime,currentTimeMillis,1)
                }else if(endTimeMillis-currentTimeMillis<=172800000L&&endTimeMillis-currentTimeMillis>86400000L){
                    showleasedailogcycleforehoures(endTimeMillis,2,endtime,currentTimeMillis,1)
                } else if(endTimeMillis-currentTimeMillis<=86400000L&&endTimeMillis-currentTimeMillis>0L){
                    showleasedailogcycleforehoures(endTimeMillis,1,endtime,currentTimeMillis,1)
                }else if(currentTimeMillis-endTimeMillis<=259200000L){ //已过期三天以内，每两个小时显示一次
                    showleasedailogcycleforehoures(endTimeMillis,0,endtime,currentTimeMillis,2)
                }else{
                    // Mode 3 shows the dialog once and starts no countdown, because daojishi is
                    // scheduled only for modes 1 and 2.
                    showleasedailogcycleforehoures(endTimeMillis,0,endtime,currentTimeMillis,3)
                    //硬性阻拦
                }

            }
        }

    }




    /**
     * Every command goes through here to the current device ID and link type. The page-loaded flag
     * is inverted, so a page not yet registered with addInitDataByPage passes true.
     */
    fun SendCmdData(strCmd: String, isInited: Boolean) {
        DemoApplication.getInstance()
            .StartSendDataByIotIdTimeOutByCtrType(
                strNowCtrDeviceID,
                strCmd,
                blCtrTypeBLE,
                !isInited
            )
    }
}
