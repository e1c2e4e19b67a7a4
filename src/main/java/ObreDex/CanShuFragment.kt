/*
 * Shows one device's parameter set as editable fields and sends the user's changes back to it as
 * hex register writes. Values come from the per-device batchParameterHashMap held by
 * FirstDataAnalysisHelper. updateSetValue and updateJiaoZhunValue scale those values for display,
 * and startSaveData and saveJiaoZhunData apply the inverse scaling to build four-digit hex words.
 * Every write goes through SinglePackInfoActivity.SendCmdData with isSetting raised.
 * mBroadcastReceiver handles the replies: read replies advance the activity's
 * canShuFragmentQueryList, and write acknowledgements stop sending, clear isSetting and refresh.
 * The order is fixed: onViewCreated runs initView once before initData reads values and the
 * receiver is registered, and onDestroyView unregisters the receiver.
 */
package ObreDex

import ObreDex.data.CreateCtrDataHelper
import ObreDex.data.FirstDataAnalysisHelper
import ObreDex.data.ValueInfo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.library.utils.ByteUtils

import java.math.BigDecimal
import java.util.Collections

import alterio.myView.AreaAddWindow
import alterio.myView.AreaAddWindowHint
import alterio.myView.SaveValueAreaAddWindow

/**
 * onClick has no cases, so every click on the header rows and the info button is handled by
 * titleClickListener instead.
 */
class CanShuFragment : Fragment(), View.OnClickListener {
    /**
     * The view is inflated once and kept, so onCreateView returns the same tree with its typed
     * text each time the fragment's view is recreated.
     */
    lateinit var viewParent: View //缓存页面
    /**
     * initView appends to edittextList and edittextJiaoZhunList. It must run only once, or each
     * field would appear twice in the lists and be written twice.
     */
    private var isFirstShow: Boolean = true//是否是第一次显示
    /**
     * Also used as the page key passed to isInitedDataByPage and addInitDataByPage, so the
     * activity can tell whether this page's query sequence has finished.
     */
    val TAG = "CanShuFragment"

    /**
     * The tag of each EditText must be a four-digit hex register address. The code uses
     * tag.toString() both as the batchParameterHashMap key and, through toInt(16), as the write
     * address. Position in the list does not matter, because writes are sorted and reads go by
     * tag.
     */
    private var edittextList: ArrayList<EditText> = ArrayList<EditText>()
    /**
     * Handled the same way as edittextList, but by updateJiaoZhunValue and saveJiaoZhunData. Tags
     * F102 and F104 to F107 are scaled by 10 and the others are passed through unchanged.
     */
    private var edittextJiaoZhunList: ArrayList<EditText> = ArrayList<EditText>()
    /**
     * Raised before each write is sent. The "0000" acknowledgement path only checks blState and
     * shows a success toast while this is true. Only some acknowledgements clear it; a failed
     * write leaves it true.
     */
    var isSetting = false //是否在设置中
    /**
     * Becomes true after a correct password in showJiaoZhunView. From then on, every guarded
     * header row runs its action directly, without the dialog. Nothing in this class sets it back
     * to false.
     */
    var isinput = false //是否输入密码
    /**
     * Set once the save password matches. After that, a "tvCanshubaocun" broadcast saves straight
     * away without asking again.
     */
    var isinputsavevalue = false
    /**
     * Only step 0 stores the accepted password here. showJiaoZhunView compares it with the
     * activity's jiaoZhunCtrPwd to reveal the panel without the dialog.
     */
    var strNowCtrPwd: String = ""
    /**
     * Kept in a field so the dialog's own listener can dismiss it after a successful match.
     */
    var savecheckPwdDialog: SaveValueAreaAddWindow? = null
    /**
     * Handles two kinds of header rows. Section titles toggle their body between GONE and VISIBLE.
     * Action titles either open the password dialog through showJiaoZhunView(step) or, once
     * isinput is true, run the same action that step would run. Keep the step numbers here and the
     * branches in showJiaoZhunView in the same order.
     */
    private val titleClickListener: View.OnClickListener =
        View.OnClickListener { v ->
            when (v?.id) {
                // The body is toggled first and its visibility is read again afterwards, so the
                // title colour and arrow follow the new state. For example, a VISIBLE body becomes
                // GONE, the title turns black and the icon becomes img_right.
                com.peichengzhongxing.bms.R.id.tvTitlepack -> {
                    requireView().findViewById<View>(R.id.viewpack).apply {
                        val isVisibility = this.visibility == View.VISIBLE
                        visibility = if (isVisibility) View.GONE else View.VISIBLE
                    }
                    val isVisibility =
                        requireView().findViewById<View>(R.id.viewpack).visibility == View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTitlepack).apply {
                        setTextColor(if (isVisibility) resources.getColor(R.color.pc_default_green) else resources.getColor(
                            R.color.black
                        ))
                    }
                    requireView().findViewById<ImageView>(R.id.imgpack).apply {
                        setImageResource(if (isVisibility) R.drawable.img_right_down else R.drawable.img_right)
                    }
                }
                com.peichengzhongxing.bms.R.id.tvTitledianyadianliu -> {
                    requireView().findViewById<View>(R.id.viewdianyadianliu).apply {
                        val isVisibility = this.visibility == View.VISIBLE
                        visibility = if (isVisibility) View.GONE else View.VISIBLE
                    }
                    val isVisibility =
                        requireView().findViewById<View>(R.id.viewdianyadianliu).visibility == View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTitledianyadianliu).apply {
                        setTextColor(if (isVisibility) resources.getColor(R.color.pc_default_green) else resources.getColor(
                            R.color.black
                        ))
                    }
                    requireView().findViewById<ImageView>(R.id.imgdianyadianliu).apply {
                        setImageResource(if (isVisibility) R.drawable.img_right_down else R.drawable.img_right)
                    }
                }
                com.peichengzhongxing.bms.R.id.tvTitlexiumian -> {
                    requireView().findViewById<View>(R.id.viewxiumian).apply {
                        val isVisibility = this.visibility == View.VISIBLE
                        visibility = if (isVisibility) View.GONE else View.VISIBLE
                    }
                    val isVisibility =
                        requireView().findViewById<View>(R.id.viewxiumian).visibility == View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTitlexiumian).apply {
                        setTextColor(if (isVisibility) resources.getColor(R.color.pc_default_green) else resources.getColor(
                            R.color.black
                        ))
                    }
                    requireView().findViewById<ImageView>(R.id.imgxiumianxinxi).apply {
                        setImageResource(if (isVisibility) R.drawable.img_right_down else R.drawable.img_right)
                    }
                }
                com.peichengzhongxing.bms.R.id.tvTitlezongtiguochongguofang -> {
                    requireView().findViewById<View>(R.id.viewzongtiguochongfang).apply {
                        val isVisibility = this.visibility == View.VISIBLE
                        visibility = if (isVisibility) View.GONE else View.VISIBLE
                    }
                    val isVisibility =
                        requireView().findViewById<View>(R.id.viewzongtiguochongfang).visibility == View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTitlezongtiguochongguofang).apply {
                        setTextColor(if (isVisibility) resources.getColor(R.color.pc_default_green) else resources.getColor(
                            R.color.black
                        ))
                    }
                    requireView().findViewById<ImageView>(R.id.imgzongtiguochongguofang).apply {
                        setImageResource(if (isVisibility) R.drawable.img_right_down else R.drawable.img_right)
                    }
                }
                com.peichengzhongxing.bms.R.id.tvTitledantiguochongguofang -> {
                    requireView().findViewById<View>(R.id.viewdantiguochongfang).apply {
                        val isVisibility = this.visibility == View.VISIBLE
                        visibility = if (isVisibility) View.GONE else View.VISIBLE
                    }
                    val isVisibility =
                        requireView().findViewById<View>(R.id.viewdantiguochongfang).visibility == View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTitledantiguochongguofang).apply {
                        setTextColor(if (isVisibility) resources.getColor(R.color.pc_default_green) else resources.getColor(
                            R.color.black
                        ))
                    }
                    requireView().findViewById<ImageView>(R.id.imgdantiguochongguofang).apply {
                        setImageResource(if (isVisibility) R.drawable.img_right_down else R.drawable.img_right)
                    }
                }
                com.peichengzhongxing.bms.R.id.tvTitlechongfangguoliu -> {
                    requireView().findViewById<View>(R.id.viewchongfangdianguoliu).apply {
                        val isVisibility = this.visibility == View.VISIBLE
                        visibility = if (isVisibility) View.GONE else View.VISIBLE
                    }
                    val isVisibility =
                        requireView().findViewById<View>(R.id.viewchongfangdianguoliu).visibility == View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTitlechongfangguoliu).apply {
                        setTextColor(if (isVisibility) resources.getColor(R.color.pc_default_green) else resources.getColor(
                            R.color.black
                        ))
                    }
                    requireView().findViewById<ImageView>(R.id.imgchongfangguoliu).apply {
                        setImageResource(if (isVisibility) R.drawable.img_right_down else R.drawable.img_right)
                    }
                }
                com.peichengzhongxing.bms.R.id.tvTitledianxingaodiwen -> {
                    requireView().findViewById<View>(R.id.viewdianxingaodiwen).apply {
                        val isVisibility = this.visibility == View.VISIBLE
                        visibility = if (isVisibility) View.GONE else View.VISIBLE
                    }
                    val isVisibility =
                        requireView().findViewById<View>(R.id.viewdianxingaodiwen).visibility == View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTitledianxingaodiwen).apply {
                        setTextColor(if (isVisibility) resources.getColor(R.color.pc_default_green) else resources.getColor(
                            R.color.black
                        ))
                    }
                    requireView().findViewById<ImageView>(R.id.imgdianxingaodiwen).apply {
                        setImageResource(if (isVisibility) R.drawable.img_right_down else R.drawable.img_right)
                    }
                }
                com.peichengzhongxing.bms.R.id.tvTitlemosgaowen -> {
                    requireView().findViewById<View>(R.id.viewmosgaowen).apply {
                        val isVisibility = this.visibility == View.VISIBLE
                        visibility = if (isVisibility) View.GONE else View.VISIBLE
                    }
                    val isVisibility =
                        requireView().findViewById<View>(R.id.viewmosgaowen).visibility == View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTitlemosgaowen).apply {
                        setTextColor(if (isVisibility) resources.getColor(R.color.pc_default_green) else resources.getColor(
                            R.color.black
                        ))
                    }
                    requireView().findViewById<ImageView>(R.id.imgmosgaowen).apply {
                        setImageResource(if (isVisibility) R.drawable.img_right_down else R.drawable.img_right)
                    }
                }
                com.peichengzhongxing.bms.R.id.tvTitlehuanjinggaowen -> {
                    requireView().findViewById<View>(R.id.viewhuanjinggaodiwen).apply {
                        val isVisibility = this.visibility == View.VISIBLE
                        visibility = if (isVisibility) View.GONE else View.VISIBLE
                    }
                    val isVisibility =
                        requireView().findViewById<View>(R.id.viewhuanjinggaodiwen).visibility == View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTitlehuanjinggaowen).apply {
                        setTextColor(if (isVisibility) resources.getColor(R.color.pc_default_green) else resources.getColor(
                            R.color.black
                        ))
                    }
                    requireView().findViewById<ImageView>(R.id.imghuanjianggaowen).apply {
                        setImageResource(if (isVisibility) R.drawable.img_right_down else R.drawable.img_right)
                    }
                }
                // With the password already given, this row only shows viewjiaozhunxinxi. Unlike
                // the section titles it never hides the panel again.
                com.peichengzhongxing.bms.R.id.tvTitlejiaozhun -> {
                    if (!isinput) {
                        showJiaoZhunView(0)

                    } else {
                        requireView().findViewById<View>(R.id.viewjiaozhunxinxi).apply {
                            visibility = View.VISIBLE
                        }
                    }
                }
                // Sends the same fixed payload to address "0000" as step 1 of showJiaoZhunView.
                // The acknowledgement arrives as action "0000" with blSetCmd set.
                com.peichengzhongxing.bms.R.id.tvTitlehuifumoren -> {
                    if (!isinput) {
                        showJiaoZhunView(1)

                    } else {
                        var writeData: String =
                            CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0000", "F00000010000")
                        isSetting = true
                        SinglePackInfoActivity.getInstance().SendCmdData(writeData, false)
                    }

                }
                // Same as step 2: a fixed payload written to address "0000".
                com.peichengzhongxing.bms.R.id.tvTitleqingchulishi -> {
                    if (!isinput) {
                        showJiaoZhunView(2)

                    } else {
                        var writeData: String =
                            CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0000", "F00100010000")
                        isSetting = true
                        SinglePackInfoActivity.getInstance().SendCmdData(
                            writeData,
                            false
                        ) //清除历史
                    }


                }
                // Writes to address "0806". The acknowledgement is handled by the receiver's else
                // branch, which clears isSetting and shows the success toast.
                com.peichengzhongxing.bms.R.id.tvTitlejinruoeiwang -> {
                    if (!isinput) {
                        showJiaoZhunView(3)

                    } else {
                        var writeData: String =
                            CreateCtrDataHelper.getWriteDataByLocNumber(
                                0,
                                0,
                                "0806",
                                "080600010000"
                            )
                        isSetting = true
                        SinglePackInfoActivity.getInstance().SendCmdData(writeData, false)
                    }

                }
                com.peichengzhongxing.bms.R.id.tvTitlebmsxinxixieru -> {
                    if (!isinput) {
                        showJiaoZhunView(4)

                    } else {
                        var strtip: String =
                            resources.getString(R.string.bmsxinxixieru)
                        // 15 is the dialog's maximum input length. Index 0 sends to 0004.
                        inputbmsxinxi(strtip, 15, 0)
                    }
                }
                // Nothing is sent until the user confirms. The write is then made by
                // CmdSureListener with address "0804".
                com.peichengzhongxing.bms.R.id.tvTitleguanjixiumian -> {
                    if (!isinput) {
                        showJiaoZhunView(5)

                    } else {
                        // The confirmation text comes from resources. The command address is
                        // passed separately to setCmdSureDialog.
                        var strtip2 = resources.getString(R.string.guanjiqueren)
                        setCmdSureDialog("0804", strtip2)
                    }
                }
                com.peichengzhongxing.bms.R.id.tvTitleceshimoshi -> {
                    if (!isinput) {
                        showJiaoZhunView(6)

                    } else {
                        var strtip2 = resources.getString(R.string.ceshiqueren)
                        setCmdSureDialog("0805", strtip2)
                    }
                }
                // The dialog allows at most 13 characters. Index 1 makes inputbmsxinxi write to
                // address "0002".
                com.peichengzhongxing.bms.R.id.tvTitlewangluoxinxixieru -> {
                    if (!isinput) {
                        showJiaoZhunView(7)

                    } else {
                        var strtip: String =
                            resources.getString(R.string.wangluoxinxixieru)
                        inputbmsxinxi(strtip, 13, 1)
                    }
                }
                // The dialog allows at most 32 characters. Index 2 makes inputbmsxinxi write to
                // address "0005".
                com.peichengzhongxing.bms.R.id.tvTitlepackxinxixiugai -> {
                    if (!isinput) {
                        showJiaoZhunView(8)

                    } else {
                        var strtip: String =
                            resources.getString(R.string.inputpackxinxi)
                        inputbmsxinxi(strtip, 32, 2)
                    }
                }
                // The button inside viewbmsxinxieru writes the typed text to address "0004" in the
                // same framing that inputbmsxinxi uses for index 0.
                com.peichengzhongxing.bms.R.id.bmsxinok -> {
                    if (requireView().findViewById<EditText>(R.id.edviewbmsxin).text != null) {

                        // The text is turned into a hex string. Its byte count is prepended below.
                        var strHexContent = ByteUtils.stringToHexString(
                            requireView().findViewById<EditText>(R.id.edviewbmsxin).text.toString()
                        )
                        // The prefix is half the hex length, written as two hex digits. For
                        // example, a 10-digit hex string gives "05", and the payload becomes "05"
                        // followed by those 10 digits.
                        var strlen =
                            String.format(("%02X"), strHexContent.length / 2)
                        strHexContent = strlen + strHexContent


                        // Unlike the dialog rows, this button is not behind the isinput check.
                        var writeData: String =
                            CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0004", strHexContent)
                        isSetting = true
                        SinglePackInfoActivity.getInstance().SendCmdData(writeData, false)//信息写入


                    }
                }
            }
        }

    /**
     * Uses no parent when inflating, and returns the cached viewParent once one exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (!this::viewParent.isInitialized) {
            viewParent = inflater.inflate(R.layout.fragment_canshu, null)
        }
        return viewParent
    }

    /**
     * Shows a yes/no hint dialog with strMsg. Only its confirm callback builds and sends the
     * write, so isSetting stays unchanged if the user cancels.
     */
    private fun setCmdSureDialog(strHexCmd: String, strMsg: String) {
        var dialogWindow = AreaAddWindowHint(
            activity,
            0,
            "",
            CmdSureListener(strHexCmd),
            strMsg,
            false
        )
        dialogWindow.show()

    }

    /**
     * Does nothing while viewjiaozhunxinxi is already visible, whichever step is asked for. If the
     * stored password still matches the activity's jiaoZhunCtrPwd, it only reveals the panel, even
     * for steps 1 to 8. Otherwise it opens a 4-character password dialog, and on a match it runs
     * the action chosen by step.
     */
    private fun showJiaoZhunView(step: Int) {

        if (requireView().findViewById<View>(R.id.viewjiaozhunxinxi).visibility == View.GONE) {
            // strNowCtrPwd is only filled by step 0. So after entering the password through
            // another row, the dialog can still appear here once more.
            if (strNowCtrPwd == SinglePackInfoActivity.getInstance().jiaoZhunCtrPwd) {
                requireView().findViewById<View>(R.id.viewjiaozhunxinxi).apply {
                    visibility = View.VISIBLE
                }

            } else {
                var checkPwdDialog = AreaAddWindow(
                    context,
                    R.style.ASlideDialog,
                    resources.getString(R.string.shuru4weiguanliyuanmima),
                    object : AreaAddWindow.PeriodListener {
                        // A correct password shows the lyneiburuanjianbanben row, sets isinput,
                        // and then runs the step's action in the branches below.
                        override fun refreshListener(strInput: String) {
                            if (strInput == SinglePackInfoActivity.getInstance().jiaoZhunCtrPwd) {
                                requireView().findViewById<android.widget.LinearLayout>(R.id.lyneiburuanjianbanben).apply {
                                    visibility =
                                        View.VISIBLE //显示内部软件版本行
                                }
                                // Raised before the step's action runs, so later clicks on any
                                // guarded row skip this dialog.
                                isinput = true
                                // 0 shows the panel, 1 to 3 send fixed writes, 4, 7 and 8 open the
                                // text dialog for "0004", "0002" and "0005", and 5 and 6 ask to
                                // confirm "0804" and "0805".
                                if (step == 0) {
                                    strNowCtrPwd = strInput

                                    requireView().findViewById<View>(R.id.viewjiaozhunxinxi).apply {
                                        visibility = View.VISIBLE
                                    }
                                } else if (step == 1) {
                                    var writeData: String =
                                        CreateCtrDataHelper.getWriteDataByLocNumber(
                                            0,
                                            0,
                                            "0000",
                                            "F00000010000"
                                        )
                                    isSetting = true
                                    SinglePackInfoActivity.getInstance().SendCmdData(writeData, false)
                                } else if (step == 2) {
                                    var writeData: String =
                                        CreateCtrDataHelper.getWriteDataByLocNumber(
                                            0,
                                            0,
                                            "0000",
                                            "F00100010000"
                                        )
                                    isSetting = true
                                    SinglePackInfoActivity.getInstance().SendCmdData(
                                        writeData,
                                        false
                                    ) //清除历史
                                } else if (step == 3) {
                                    var writeData: String =
                                        CreateCtrDataHelper.getWriteDataByLocNumber(
                                            0,
                                            0,
                                            "0806",
                                            "080600010000"
                                        )
                                    isSetting = true
                                    SinglePackInfoActivity.getInstance().SendCmdData(writeData, false)
                                } else if (step == 4) {
                                    var strtip: String =
                                        resources.getString(R.string.bmsxinxixieru)
                                    inputbmsxinxi(strtip, 15, 0)
                                } else if (step == 5) {
                                    var strtip2 = resources.getString(R.string.guanjiqueren)
                                    setCmdSureDialog("0804", strtip2)
                                } else if (step == 6) {
                                    var strtip2 = resources.getString(R.string.ceshiqueren)
                                    setCmdSureDialog("0805", strtip2)
                                } else if (step == 7) {
                                    var strtip: String =
                                        resources.getString(R.string.wangluoxinxixieru)
                                    inputbmsxinxi(strtip, 13, 1)
                                } else if (step == 8) {
                                    var strtip: String =
                                        resources.getString(R.string.inputpackxinxi)
                                    inputbmsxinxi(
                                        strtip,
                                        32,
                                        2
                                    )
                                }
                            } else {
                                // On a wrong password isinput stays false and nothing is sent. The
                                // dialog's behaviour after the callback depends on AreaAddWindow.
                                showToast(resources.getString(R.string.mimacuowu))
                            }
                        }

                        override fun cancle() {

                        }

                    },
                    "",
                    "str_edit_type_pwd",
                    4//最大长度
                )
                // The dialog is created fresh on every call, so there is no shared dialog state
                // between clicks.
                checkPwdDialog.show()
            }
        }

    }

    /**
     * Wires the header rows and the info button to titleClickListener, collects the editable
     * fields into the two lists, and hooks up the pull-to-refresh gesture. Because it appends to
     * the lists, it is called only while isFirstShow is true.
     */
    private fun initView() {
        //初始化界面数据
        requireView().findViewById<android.widget.TextView>(R.id.tvTitlepack)
            .setOnClickListener(titleClickListener)
        requireView().findViewById<android.widget.TextView>(R.id.tvTitledianyadianliu)
            .setOnClickListener(titleClickListener)//电压电流
        requireView().findViewById<android.widget.TextView>(R.id.tvTitlexiumian)
            .setOnClickListener(titleClickListener)
        requireView().findViewById<android.widget.TextView>(R.id.tvTitlezongtiguochongguofang)
            .setOnClickListener(titleClickListener)//总体过充过放
        requireView().findViewById<android.widget.TextView>(R.id.tvTitledantiguochongguofang)
            .setOnClickListener(titleClickListener)//单体过充过放
        requireView().findViewById<android.widget.TextView>(R.id.tvTitlechongfangguoliu)
            .setOnClickListener(titleClickListener)//充放过流
        requireView().findViewById<android.widget.TextView>(R.id.tvTitledianxingaodiwen)
            .setOnClickListener(titleClickListener)//电芯高低温
        requireView().findViewById<android.widget.TextView>(R.id.tvTitlemosgaowen)
            .setOnClickListener(titleClickListener)//MOS高温
        requireView().findViewById<android.widget.TextView>(R.id.tvTitlehuanjinggaowen)
            .setOnClickListener(titleClickListener)//环境高低温
        requireView().findViewById<android.widget.TextView>(R.id.tvTitlejiaozhun)
            .setOnClickListener(titleClickListener)//校准
        requireView().findViewById<android.widget.TextView>(R.id.tvTitlehuifumoren)
            .setOnClickListener(titleClickListener)//恢复默认
        requireView().findViewById<android.widget.TextView>(R.id.tvTitleqingchulishi)
            .setOnClickListener(titleClickListener)//清除历史
        requireView().findViewById<android.widget.TextView>(R.id.tvTitlejinruoeiwang)
            .setOnClickListener(titleClickListener)
        requireView().findViewById<android.widget.TextView>(R.id.tvTitlebmsxinxixieru)
            .setOnClickListener(titleClickListener)//BMS信息写入
        requireView().findViewById<android.widget.TextView>(R.id.tvTitleguanjixiumian)
            .setOnClickListener(titleClickListener)//关机休眠
        requireView().findViewById<android.widget.TextView>(R.id.tvTitleceshimoshi)
            .setOnClickListener(titleClickListener)//测试模式
        requireView().findViewById<android.widget.TextView>(R.id.tvTitlewangluoxinxixieru)
            .setOnClickListener(titleClickListener)//网络信息写入
        requireView().findViewById<android.widget.TextView>(R.id.tvTitlepackxinxixiugai)
            .setOnClickListener(titleClickListener)//PACK信息修改

        // The button is looked up inside viewbmsxinxieru and shares titleClickListener, which
        // tells it apart by id bmsxinok.
        requireView().findViewById<View>(R.id.viewbmsxinxieru)
            .findViewById<android.widget.Button>(R.id.bmsxinok)
            .setOnClickListener(titleClickListener)//BMS信息写入


        // The add order is only the visit order. Conversion and writing go by each field's tag, so
        // a new field needs a tag and a matching case in updateSetValue and startSaveData.
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewpack1)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewpack2)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewpack3)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewpack4)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewpack5)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianyadianliu1)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianyadianliu2)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianyadianliu3)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianyadianliu4)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianyadianliu5)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianyadianliu6)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianyadianliu7)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewxiumianxinxi1)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewxiumianxinxi2)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewxiumianxinxi3)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewxiumianxinxi4)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewzongtiguochongfang1)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewzongtiguochongfang2)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewzongtiguochongfang3)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewzongtiguochongfang4)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewzongtiguochongfang5)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewzongtiguochongfang6)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewzongtiguochongfang7)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewzongtiguochongfang8)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdantiguochongfang1)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdantiguochongfang2)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdantiguochongfang3)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdantiguochongfang4)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdantiguochongfang5)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdantiguochongfang6)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdantiguochongfang7)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdantiguochongfang8)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewchongfangdianguoliu1)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewchongfangdianguoliu2)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewchongfangdianguoliu3)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewchongfangdianguoliu4)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewchongfangdianguoliu5)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewchongfangdianguoliu6)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewchongfangdianguoliu7)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewchongfangdianguoliu8)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewchongfangdianguoliu9)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewchongfangdianguoliu10)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewchongfangdianguoliu11)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewchongfangdianguoliu12)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianxingaodiwen1)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianxingaodiwen2)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianxingaodiwen3)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianxingaodiwen4)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianxingaodiwen5)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianxingaodiwen6)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianxingaodiwen7)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianxingaodiwen8)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianxingaodiwen9)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianxingaodiwen10)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianxingaodiwen11)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewdianxingaodiwen12)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewmosgaowen1)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewmosgaowen2)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewmosgaowen3)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewhuanjinggaodiwen1)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewhuanjinggaodiwen2)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewhuanjinggaodiwen3)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewhuanjinggaodiwen4)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewhuanjinggaodiwen5)
        )
        edittextList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewhuanjinggaodiwen6)
        )
        //校准
        edittextJiaoZhunList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewjiaozhunxinxi1)
        )
        // These fields form the second list. They are filled by updateJiaoZhunValue when a read
        // reply starting at "F101" arrives.
        edittextJiaoZhunList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewjiaozhunxinxi2)
        )
        edittextJiaoZhunList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewjiaozhunxinxi3)
        )
        edittextJiaoZhunList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewjiaozhunxinxi4)
        )
        edittextJiaoZhunList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewjiaozhunxinxi5)
        )
        edittextJiaoZhunList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewjiaozhunxinxi6)
        )
        edittextJiaoZhunList.add(
            requireView().findViewById<android.widget.EditText>(R.id.edviewjiaozhunxinxi7)
        )
        // A pull asks the activity to query again. The spinner is stopped in mBroadcastReceiver
        // when a reply for the current device arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayoutcanshu)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    refreshdata()
                }
            })
    }


    /**
     * Shows whatever values are already cached for the current device, without sending a query.
     * updateSetValue returns early when the map is empty.
     */
    private fun initData() {
        updateSetValue()
    }

    /**
     * Reads address "0002" with an empty payload. It is used when a "0002" reply carries no
     * "strdata" extra, so the network info is asked for again.
     */
    private fun getwangluoxinxi() {
        // Waits 200 ms on the calling thread before building the read. When reached from the
        // receiver, that thread is the main thread.
        Thread.sleep(200)
        var writeData: String =
            CreateCtrDataHelper.getReadDataByLocNumber(0, 0, "0002", "")

        SinglePackInfoActivity.getInstance().SendCmdData(
            writeData,
            SinglePackInfoActivity.getInstance().isInitedDataByPage(TAG)
        )
    }

    /**
     * Registered for the actions listed in reciverBand. "tvCanshubaocun" starts a save. Every
     * other action is first checked against the current device id. "0000" replies either advance
     * the read queue or acknowledge a write, and the remaining actions acknowledge a write or
     * deliver network info.
     */
    val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The save request is checked before the device-id filter, so it works without any
            // "strIotID" extra.
            if (intent.action == "tvCanshubaocun") {
                if (isinputsavevalue) {
                    startSaveData()
                } else {
                    // Asks for the save password with a 15-character limit. startSaveData only
                    // runs from the dialog once the password matches.
                    inputsavepass(resources.getString(R.string.qingshurumima), 15)
                }
                return
            }
            var strIotID = intent.getStringExtra("strIotID")

            // Replies for other devices are ignored here, before the spinner is stopped, so they
            // leave the page untouched.
            if (strIotID != SinglePackInfoActivity.getInstance().nowCtrDeviceID) {
                return
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayoutcanshu)
                .isRefreshing = false
            // blState tells whether the write succeeded, and blSetCmd separates write
            // acknowledgements from read replies. Both default to false when missing.
            var blState = intent.getBooleanExtra("blState", false)
            var blSetCmd = intent.getBooleanExtra("blSetCmd", false)


            // The message extra is read but not used by any branch below.
            var strHexContent = intent.getStringExtra("strMessage")


            var strStartHexCmdAddress =
                intent.getStringExtra("strStartHexCmdAddress")
            var strEndHexCmdAddress =
                intent.getStringExtra("strEndHexCmdAddress")

            // Only "0000" is split into read and write handling. All other registered actions,
            // including "F000" and "F001", fall into the else branch, where they match no case and
            // only trigger the refresh when blSetCmd is set.
            when (intent.action) {
                "0000" -> {
                    // Read reply: redraw the fields for the block that arrived, then send the next
                    // queued read.
                    if (!blSetCmd) {
                        // Without a start address the reply cannot be matched, so the queue is not
                        // advanced and no further read is sent.
                        if (strStartHexCmdAddress == null) {
                            return
                        }
                        // A block starting at "0000" refreshes the main fields, and one starting
                        // at "F101" refreshes the jiaozhun fields. Other start addresses only
                        // advance the queue.
                        when (strStartHexCmdAddress) {
                            "0000" -> {
                                updateSetValue()
                            }

                            "F101" -> {
                                updateJiaoZhunValue()
                            }
                        }
                        when (intent.action) {
                            "0003" -> {
                                val deviceState =
                                    FirstDataAnalysisHelper.instance.getDeviceStateByDevID(
                                        SinglePackInfoActivity.getInstance().nowCtrDeviceID
                                    )

                                requireView().findViewById<android.widget.TextView>(R.id.tvneiburuanjian).apply {
                                    text = deviceState.str_neibu_ruanjian_banben
                                }
                            }
                        }


                        //分包开始
                        var strCheckValue =
                            intent.action + "_" + strStartHexCmdAddress + "_" + strEndHexCmdAddress
                        // Queue entries are matched as action_start_end. For example, a reply for
                        // action "0000" from "0000" to "004A" must match the entry
                        // "0000_0000_004A" exactly.
                        var queryIndex = SinglePackInfoActivity.getInstance().canShuFragmentQueryList
                            .indexOf(strCheckValue)
                        // A reply that matches no queued entry leaves the queue as it is and sends
                        // nothing, so duplicates and unexpected blocks do not skip any entries.
                        if (queryIndex >= 0) {
                            SinglePackInfoActivity.getInstance().canShuFragmentQueryList.remove(
                                strCheckValue
                            )
                            // The matched entry has already been removed, so index 0 is the next
                            // read to send.
                            if (SinglePackInfoActivity.getInstance().canShuFragmentQueryList.size > 0) {
                                var strnext =
                                    SinglePackInfoActivity.getInstance().canShuFragmentQueryList[0].split(
                                        "_"
                                    )
                                // An entry with a range turns into start address plus register
                                // count. For example, "0000_0001_004A" gives istart 1 and iend 74,
                                // and a count of 74 written as "004A", so the payload is
                                // "0001004A".
                                if (strnext.size > 1) {
                                    var istart =
                                        strnext[1].toInt(16)
                                    var iend =
                                        strnext[2].toInt(
                                            16
                                        )
                                    var strcmdnum =
                                        strnext[1] + String.format(
                                            "%04X",
                                            iend - istart + 1
                                        )
                                    var writeData: String =
                                        CreateCtrDataHelper.getReadDataByLocNumber(
                                            0,
                                            0,
                                            strnext[0],
                                            strcmdnum
                                        )
                                    SinglePackInfoActivity.getInstance().SendCmdData(
                                        writeData,
                                        SinglePackInfoActivity.getInstance().isInitedDataByPage(TAG)
                                    )
                                } else {
                                    // An entry without underscores is used whole as the action
                                    // code, with an empty payload.
                                    var writeData: String =
                                        CreateCtrDataHelper.getReadDataByLocNumber(
                                            0,
                                            0,
                                            SinglePackInfoActivity.getInstance().canShuFragmentQueryList[0],
                                            ""
                                        )
                                    SinglePackInfoActivity.getInstance().SendCmdData(
                                        writeData,
                                        SinglePackInfoActivity.getInstance().isInitedDataByPage(TAG)
                                    )
                                }

                            } else {
                                // The queue is empty: sending stops and the page is marked
                                // initialized, which changes the flag passed with later reads.
                                Log.e(TAG, "参数设置，查询完毕！！！")
                                DemoApplication.getInstance().stopSend()
                                SinglePackInfoActivity.getInstance().addInitDataByPage(TAG)
                            }
                        }
                    } else {
                        // Write acknowledgement for action "0000". The success handling only runs
                        // while isSetting is true; otherwise only the refresh below happens.
                        if (isSetting) {
                            if (blState) {
                                // Chosen by the start address of the acknowledged write. "0000",
                                // "F000" and "F001" finish the write with a toast. Any other
                                // address stops sending but leaves isSetting true and shows no
                                // toast.
                                when (strStartHexCmdAddress) {
                                    "0000" -> {
                                        updateJiaoZhunValue()
                                        DemoApplication.getInstance().stopSend()
                                        isSetting = false
                                        showToast(resources.getString(R.string.caozuochenggong))
                                    }
                                    "F001" -> {
                                        DemoApplication.getInstance().stopSend()
                                        isSetting = false
                                        showToast(resources.getString(R.string.caozuochenggong))
                                    }
                                    "F000" -> {
                                        DemoApplication.getInstance().stopSend()
                                        isSetting = false
                                        showToast(resources.getString(R.string.caozuochenggong))
                                    }
                                    else -> {
                                        // isSetting is not cleared on this path, so it stays
                                        // raised until a later acknowledgement clears it.
                                        DemoApplication.getInstance().stopSend()
                                    }
                                }
                            } else {
                                // A failed write stops sending but keeps isSetting true and shows
                                // no message.
                                DemoApplication.getInstance().stopSend()
                            }


                        }
                        // Runs for every "0000" write acknowledgement, whether or not it succeeded
                        // and whether or not isSetting was set.
                        refreshdata()//设置 发送成功后，刷新数据
                    }
                }
                else -> {
                    // A write acknowledgement refreshes first, then each action finishes. A read
                    // reply (the 0002 network info ending the page's queue) does not refresh, or
                    // the page would read again without end.
                    if (blSetCmd) refreshdata()//设置 发送成功后，刷新数据
                    // Each listed acknowledgement stops sending and clears isSetting. Only "0806"
                    // and "0004" show the success toast.
                    when (intent.action) {
                        "0806" -> {
                            DemoApplication.getInstance().stopSend()
                            isSetting = false
                            showToast(resources.getString(R.string.caozuochenggong))
                        }
                        "0004" -> {
                            //BMS信息写入
                            DemoApplication.getInstance().stopSend()
                            isSetting = false
                            showToast(resources.getString(R.string.caozuochenggong))
                        }
                        "0002" -> {//网络信息写入
                            DemoApplication.getInstance().stopSend()
                            isSetting = false
                            // When the reply carries "strdata", it is decoded from hex and shown.
                            // Without it, getwangluoxinxi sends a fresh read of "0002", whose
                            // reply comes back to this branch.
                            if (intent.getStringExtra("strdata") != null) {
                                requireView().findViewById<android.widget.TextView>(R.id.tvwangluoInfo)
                                    .apply {
                                        text = ByteUtils.hexStringToString(
                                            intent.getStringExtra("strdata")
                                        )
                                    }
                            } else {
                                this@CanShuFragment.getwangluoxinxi()
                            }
                        }
                        "0804" -> {//关机休眠 确认
                            // The "0804" and "0805" confirmations finish silently, with no toast.
                            DemoApplication.getInstance().stopSend()
                            isSetting = false

                        }
                        "0805" -> {//测试模式 确认
                            DemoApplication.getInstance().stopSend()
                            isSetting = false

                        }

                        "0005" -> {//包标签信息写入
                            DemoApplication.getInstance().stopSend()
                            isSetting = false
                        }
                    }


                }
            }
        }
    }

    /**
     * Registers the receiver for every action the receiver handles. It is called on each
     * onViewCreated and paired with the unregister in onDestroyView, so one view lifetime holds
     * one registration. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     */
    private fun reciverBand() {
        var filter = IntentFilter()
        filter.addAction("0000")
        filter.addAction("F000")
        filter.addAction("F001")
        filter.addAction("0004")
        filter.addAction("0806")
        filter.addAction("0804")
        filter.addAction("0805")
        filter.addAction("0002")
        filter.addAction("0005")
        filter.addAction("tvCanshubaocun")
        context?.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Hands the re-query to the activity. The answers come back as broadcasts to
     * mBroadcastReceiver, which redraws the fields.
     */
    private fun refreshdata() {

        SinglePackInfoActivity.getInstance().querySomeThingByNumber()
    }

    /**
     * Builds one block write to address "0000" from the jiaozhun fields. Each field contributes
     * one four-digit hex word, and the words are sorted and prefixed with the first address and
     * the word count.
     */
    private fun saveJiaoZhunData() {
        var batchParameterHashMap: java.util.HashMap<String, String> =
            FirstDataAnalysisHelper.instance.getDeviceStateByDevID(
                SinglePackInfoActivity.getInstance().nowCtrDeviceID
            ).batchParameterHashMap

        // Holds the address and hex value of each field. Sorting below uses ValueInfo's natural
        // order.
        var contentValueList: ArrayList<ValueInfo> = ArrayList<ValueInfo>()
        edittextJiaoZhunList.forEach {
            var strLoc: String = it.tag.toString()//序列号
            var strValue: String = it.text.toString()//输入框内文字
            // An empty field falls back to the cached hex value for its tag. The !! throws if that
            // tag was never read.
            var strHexContent: String = if (strValue.equals("")) {
                batchParameterHashMap.get(strLoc)!!
            } else {
                // The tag is compared without a prefix, as updateJiaoZhunValue does. Every tag
                // must also parse with toInt(16) at the line below.
                if (strLoc == "F102" || strLoc == "F104" || strLoc == "F105" || strLoc == "F106" || strLoc == "F107") {
                    // The inverse of the times-10 display in updateJiaoZhunValue. For example,
                    // "1234" becomes 123, which is "007B". Integer division drops the last digit.
                    String.format("%04X", (strValue.toLong() / 10))
                } else {
                    String.format(("%04X"), strValue.toLong())
                }

            }
            // The tag must parse as hex. For example, "F102" becomes 0xF102.
            contentValueList.add(ValueInfo(strLoc.toInt(16), strHexContent))
        }
        var strcontent: String = ""
        // startAddress is taken from the first element after sorting, so the header depends on
        // ValueInfo's ordering.
        Collections.sort(contentValueList)
        contentValueList.forEach {
            strcontent += it.strHexValue
        }
        // The list is only empty if initView never ran. In that case this index throws.
        var startAddress = contentValueList[0].iNumber
        var datalencount: Int = contentValueList.size

        var strHexStartAddress = String.format("%04X", startAddress)
        var strhexdatalencount = String.format("%04X", datalencount)

        // The payload is four hex digits of start address, then four hex digits of count, then the
        // words in sorted order.
        strcontent = strHexStartAddress + strhexdatalencount + strcontent
        var writeData: String = CreateCtrDataHelper.getWriteDataByLocNumber(
            0,
            0,
            "0000",
            strcontent,
        )
        // Raised before sending so the "0000" acknowledgement is handled as a completed write.
        isSetting = true
        SinglePackInfoActivity.getInstance().SendCmdData(writeData, false)//信息写入


    }

    /**
     * Short toast using the fragment's current context.
     */
    private fun showToast(strMsg: String) {
        Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Asks for a line of text of at most iMaxNumber characters and writes it with a length prefix.
     * Index 0 writes to "0004", 1 to "0002" and 2 to "0005". Any other index sends nothing.
     */
    private fun inputbmsxinxi(strMsg: String, iMaxNumber: Int, index: Int) {
        var inputDialog = AreaAddWindow(
            context,
            R.style.ASlideDialog,
            strMsg,
            object : AreaAddWindow.PeriodListener {
                override fun refreshListener(strInput: String) {

                    // Empty input sends nothing and shows the bmsxinxiweikong message instead.
                    if (strInput.length > 0) {
                        // All three branches use the same framing: a two-hex-digit byte count
                        // followed by the text as hex. Only the address differs.
                        if (index == 0) {
                            var strHexContent = ByteUtils.stringToHexString(strInput)
                            var strlen = String.format(("%02X"), strHexContent.length / 2)
                            strHexContent = strlen + strHexContent


                            var writeData: String =
                                CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0004", strHexContent)
                            isSetting = true
                            SinglePackInfoActivity.getInstance().SendCmdData(writeData, false)//信息写入
                        } else if (index == 1) {
                            var strHexContent = ByteUtils.stringToHexString(strInput)
                            var strlen = String.format(("%02X"), strHexContent.length / 2)
                            strHexContent = strlen + strHexContent

                            var writeData: String = CreateCtrDataHelper.getWriteDataByLocNumber(
                                0,
                                0,
                                "0002",
                                strHexContent
                            )
                            isSetting = true
                            SinglePackInfoActivity.getInstance().SendCmdData(writeData, false)//网络信息写入
                        } else if (index == 2) {
                            var strHexContent = ByteUtils.stringToHexString(strInput)
                            var strlen = String.format(("%02X"), strHexContent.length / 2)
                            strHexContent = strlen + strHexContent

                            var writeData: String =
                                CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, "0005", strHexContent)
                            isSetting = true
                            SinglePackInfoActivity.getInstance().SendCmdData(writeData, false)//pack标签信息写入
                        }
                    } else {
                        // The same message is used for empty input here and in inputsavepass.
                        showToast(resources.getString(R.string.bmsxinxiweikong))
                    }
                }

                override fun cancle() {

                }

            },
            "",
            "edit_type_nochanese",
            iMaxNumber//最大长度
        )

        inputDialog.show()
    }

    /**
     * Asks for the save password. On a match it sets isinputsavevalue, saves and closes the
     * dialog. A wrong or empty entry only shows a toast, and the dialog stays open.
     */
    private fun inputsavepass(strMsg: String, iMaxNumber: Int) {
        savecheckPwdDialog = SaveValueAreaAddWindow(
            context,
            R.style.ASlideDialog,
            strMsg,
            object : SaveValueAreaAddWindow.PeriodListener {
                override fun refreshListener(strInput: String) {
                    if (strInput.length > 0) {
                        // The input is compared with a fixed string literal, not with the
                        // activity's jiaoZhunCtrPwd.
                        if (strInput == "bms12580") {
                            isinputsavevalue = true
                            startSaveData()//输入密码 直接保存
                            // The dialog is dismissed only after startSaveData has returned.
                            savecheckPwdDialog!!.dismiss()
                        } else {
                            showToast(resources.getString(R.string.mimacuowu))
                        }
                    } else {
                        showToast(resources.getString(R.string.bmsxinxiweikong))
                    }
                }

                override fun cancle() {

                }

            },
            "",
            "edit_type_nochanese",
            iMaxNumber//最大长度
        )
        savecheckPwdDialog!!.show()

    }

    /**
     * Converts every main field into a four-digit hex word by its tag, using the inverse of
     * updateSetValue's display scaling. It then adds the ten checkbox flags at fixed addresses,
     * sorts everything, and sends one block write to "0000" with a start-address and count header.
     */
    private fun startSaveData() {
        var batchParameterHashMap: java.util.HashMap<String, String> =
            FirstDataAnalysisHelper.instance.getDeviceStateByDevID(
                SinglePackInfoActivity.getInstance().nowCtrDeviceID
            ).batchParameterHashMap

        var contentValueList: ArrayList<ValueInfo> = ArrayList<ValueInfo>()
        edittextList.forEach {
            var strAddr: String = it.tag.toString()//序列号
            var strValue: String = it.text.toString()//输入框内文字
            var strHexContent: String
            // Empty fields resend the cached hex value unchanged. The !! throws if that address
            // was never read.
            if (strValue.equals("")) {
                strHexContent = batchParameterHashMap.get(strAddr)!!
            } else {
                // Each case must mirror the matching case in updateSetValue, or a value would
                // change size on a save round trip.
                when (strAddr) {
                    "0001", "0002", "0003" -> {
                        // Divided by 10 with integer division. For example, "53500" becomes 5350,
                        // which is "14E6".
                        strHexContent = String.format("%04X", (strValue.toLong() / 10))
                    }
                    "0005" -> {
                        // The scale depends on the cached value at "0008": above 16 the input is
                        // divided by 10, otherwise it is sent as it is. The !! throws if "0008" is
                        // missing.
                        var maxcanshuline = batchParameterHashMap.get("0008")!!.toInt(16)
                        if (maxcanshuline > 16) {
                            var avg = BigDecimal(strValue.toFloat().toString())
                            // Rounded to two decimals, divided by 10, then truncated. For example,
                            // "123" with "0008" at 20 becomes 12.3, then 12, which is "000C".
                            var avg2 = avg.setScale(2, BigDecimal.ROUND_HALF_UP).toFloat() / 10
                            strHexContent = String.format("%04X", avg2.toInt())
                        } else {
                            // With "0008" at 16 or below, "123" becomes 123, which is "007B". A
                            // fractional part is truncated by toInt.
                            var avg = BigDecimal(strValue.toFloat().toString())
                            var avg2 = avg.setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()
                            strHexContent = String.format("%04X", avg2.toInt())
                        }

                    }
                    "000E" -> {
                        // Divided by 25 with integer division. For example, "1000" becomes 40,
                        // which is "0028".
                        strHexContent = String.format("%04X", (strValue.toLong() / 25))
                    }
                    "0011", "0016", "001B", "0020", "0025", "002A", "002F", "0031" -> {
                        // Divided by 100 with integer division. For example, "3500" becomes 35,
                        // which is "0023".
                        strHexContent = String.format("%04X", (strValue.toLong() / 100))
                    }
                    "0012", "0013", "0014", "0017", "0018", "0019" -> {
                        // Rounded to two decimals and multiplied by 100. For example, "2.5"
                        // becomes 250, which is "00FA". The float step means toInt truncates
                        // rather than rounds.
                        var avg = BigDecimal(strValue.toFloat().toString())
                        var avg2 = avg.setScale(2, BigDecimal.ROUND_HALF_UP).toFloat() * 100
                        strHexContent = String.format("%04X", avg2.toInt())
                    }
                    "001C", "001D", "001E", "0021", "0022", "0023" -> {
                        // Multiplied by 1000 after rounding to two decimals. For example, "1.5"
                        // becomes 1500, which is "05DC".
                        var avg = BigDecimal(strValue.toFloat().toString())
                        //因为要*1000 所以设置保留两位也是可以的
                        var avg2 = avg.setScale(2, BigDecimal.ROUND_HALF_UP).toFloat() * 1000
                        strHexContent = String.format("%04X", avg2.toInt())
                    }

                    "0033", "0034", "0035", "0036", "0037", "0038"
                    , "003A", "003B", "003C", "003D", "003E", "003F"
                    , "0041", "0042", "0043"
                    , "0045", "0046", "0047", "0048", "0049", "004A" -> {
                        // Rounded to one decimal, multiplied by 10, then offset by 2730. For
                        // example, "25" becomes 250 + 2730 = 2980, which is "0BA4", and "-10"
                        // becomes 2630, which is "0A46".
                        var avg = BigDecimal(strValue.toFloat().toString())
                        var avg2 = avg.setScale(1, BigDecimal.ROUND_HALF_UP).toFloat() * 10 + 2730
                        strHexContent = String.format("%04X", avg2.toInt())
                    }
                    else -> {
                        // Any other tag is sent as the typed whole number in hex. For example,
                        // "300" becomes "012C". Non-numeric text makes toLong throw.
                        strHexContent = String.format("%04X", strValue.toLong())
                    }
                }


            }
            // The tag becomes the numeric address that ValueInfo carries into the sort.
            contentValueList.add(ValueInfo(strAddr.toInt(16), strHexContent))
        }


        // The ten checkboxes are written as "0001" when checked and "0000" when not, at fixed
        // addresses. They share the block with the fields, so the count in the header includes
        // them.
        var checkEnable =
            requireView().findViewById<CheckBox>(R.id.imgzongtiguochong).isChecked

        var strHexContentenab = if (checkEnable) "0001" else "0000"
        contentValueList.add(ValueInfo(0x0010, strHexContentenab))

        var checkEnablefang =
            requireView().findViewById<CheckBox>(R.id.imgzongtiguofang).isChecked
        var strHexContentenabfang = if (checkEnablefang) "0001" else "0000"
        contentValueList.add(ValueInfo(0x0015, strHexContentenabfang))

        var checkEnabledch =
            requireView().findViewById<CheckBox>(R.id.imgdantiguochong).isChecked

        var strHexContentenabdch = if (checkEnabledch) "0001" else "0000"
        contentValueList.add(ValueInfo(0x001a, strHexContentenabdch))

        var checkEnableddf =
            requireView().findViewById<CheckBox>(R.id.imgdantiguofang).isChecked

        var strHexContentenabddf = if (checkEnableddf) "0001" else "0000"
        contentValueList.add(ValueInfo(0x001F, strHexContentenabddf))

        var checkEnabledcdgl =
            requireView().findViewById<CheckBox>(R.id.imgchongdianguoliu).isChecked

        var strHexContentenabcdgl = if (checkEnabledcdgl) "0001" else "0000"
        contentValueList.add(ValueInfo(0x0024, strHexContentenabcdgl))

        var checkEnabledfdgl =
            requireView().findViewById<CheckBox>(R.id.imgfangdianguoliu).isChecked

        var strHexContentenabfdgl = if (checkEnabledfdgl) "0001" else "0000"
        contentValueList.add(ValueInfo(0x0029, strHexContentenabfdgl))

        var checkEnableddxga =
            requireView().findViewById<CheckBox>(R.id.imgdianxingaowen).isChecked

        var strHexContentenabdxga = if (checkEnableddxga) "0001" else "0000"

        contentValueList.add(ValueInfo(0x0032, strHexContentenabdxga))
        var checkEnableddxgadi =
            requireView().findViewById<CheckBox>(R.id.imgdianxindiwen).isChecked

        var strHexContentenabdxgadi = if (checkEnableddxgadi) "0001" else "0000"
        contentValueList.add(ValueInfo(0x0039, strHexContentenabdxgadi))

        var checkEnableddxgahuanjing =
            requireView().findViewById<CheckBox>(R.id.imghuanjinggongneng).isChecked

        var strHexContentenabdxgahuanjing = if (checkEnableddxgahuanjing) "0001" else "0000"
        contentValueList.add(ValueInfo(0x0044, strHexContentenabdxgahuanjing))

        var checkEnableddxgamos =
            requireView().findViewById<CheckBox>(R.id.imgmosgaowenkongzhi).isChecked

        var strHexContentenabdxgamos = if (checkEnableddxgamos) "0001" else "0000"
        contentValueList.add(ValueInfo(0x0040, strHexContentenabdxgamos))

        var strcontent: String = ""
        // Words are concatenated in sorted order, so the payload order follows ValueInfo's
        // ordering, not the order of edittextList.
        Collections.sort(contentValueList)
        contentValueList.forEach {
            strcontent += it.strHexValue
        }
        // The header uses the first sorted address and the total number of words. For example, a
        // first address of 0x0001 and 74 words give "0001004A".
        var startAddress = contentValueList[0].iNumber
        var datalencount: Int = contentValueList.size

        var strHexStartAddress = String.format("%04X", startAddress)
        var strhexdatalencount = String.format("%04X", datalencount)

        strcontent = strHexStartAddress + strhexdatalencount + strcontent
        var writeData: String = CreateCtrDataHelper.getWriteDataByLocNumber(
            0,
            0,
            "0000",
            strcontent,
        )
        // Raised so the "0000" acknowledgement shows the success toast and clears the flag.
        isSetting = true
        SinglePackInfoActivity.getInstance().SendCmdData(writeData, false)
    }

    /**
     * On confirm, writes the fixed payload "00100000" to the command address given.
     */
    private inner class CmdSureListener(strHexCmd: String) :
        AreaAddWindowHint.PeriodListener {
        /**
         * The command address that the confirm callback writes to, such as "0804" or "0805".
         */
        val strHexCmd = strHexCmd//关机休眠，测试模式等动作

        /**
         * The dialog's content argument is ignored. The payload is always the fixed "00100000".
         */
        override fun refreshListener(strContent: String?) {

            var writeData: String =
                CreateCtrDataHelper.getWriteDataByLocNumber(0, 0, strHexCmd, "00100000")
            isSetting = true
            SinglePackInfoActivity.getInstance().SendCmdData(writeData, false)//信息写入
        }

        override fun cancelListener() {}
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Pairs with reciverBand in onViewCreated, so the receiver is registered only while a view
     * exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregisterReceiver(mBroadcastReceiver)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * initView runs only on the first show. initData runs after it because it walks edittextList.
     * The receiver is then registered, and the software version text is filled in.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isFirstShow) {
            isFirstShow = false
            initView()
        }
        //加载初始化数据

        initData()
        // Registered on every view creation. The matching unregister is in onDestroyView.
        reciverBand()
        //获取版本
        updateVerInfo()


    }

    /**
     * Fills the jiaozhun fields from the cached values. Tags F102 and F104 to F107 are multiplied
     * by 10, and the others are shown as plain decimals. Fields whose tag has no cached value keep
     * their text.
     */
    fun updateJiaoZhunValue() {
        var batchParameterHashMap: java.util.HashMap<String, String> =
            FirstDataAnalysisHelper.instance.getDeviceStateByDevID(
                SinglePackInfoActivity.getInstance().nowCtrDeviceID
            ).batchParameterHashMap
        // Returns early when nothing has been read for this device, so the fields keep their
        // current text.
        if (batchParameterHashMap.size == 0) {
            return
        }
        edittextJiaoZhunList.forEach {
            if (batchParameterHashMap.get(it.tag.toString()) != null) {
                var avg = batchParameterHashMap.get(it.tag.toString())!!.toInt(16)
                when (it.tag.toString()) {
                    "F102", "F104", "F105", "F106", "F107" -> {
                        // For example, a cached "007B" is 123 and is shown as "1230".
                        // saveJiaoZhunData divides by 10 again on save.
                        it.setText((avg * 10).toString())
                    }
                    else -> {
                        it.setText((avg).toString())
                    }
                }
            }
        }
    }

    /**
     * Turns the cached hex words into display text by tag, with the scaling that startSaveData
     * reverses, then sets the ten checkboxes from their flag words. It returns early on an empty
     * map. Fields with no cached value are left as they are, but each flag address must be
     * present.
     */
    fun updateSetValue() {
        var batchParameterHashMap: java.util.HashMap<String, String> =
            FirstDataAnalysisHelper.instance.getDeviceStateByDevID(
                SinglePackInfoActivity.getInstance().nowCtrDeviceID
            ).batchParameterHashMap
        // Returning early here also leaves every checkbox unchanged.
        if (batchParameterHashMap.size == 0) {
            return
        }
        edittextList.forEach {
            when (it.tag.toString()) {
                "0001", "0002", "0003" -> {
                    if (batchParameterHashMap.get(it.tag.toString()) != null) {
                        // For example, a cached "14E6" is 5350 and is shown as "53500".
                        var avg = batchParameterHashMap.get(it.tag.toString())!!.toInt(16) * 10
                        it.setText((avg).toString())
                    }

                }
                "000E" -> {
                    if (batchParameterHashMap.get(it.tag.toString()) != null) {
                        // For example, a cached "0028" is 40 and is shown as "1000".
                        var avg = batchParameterHashMap.get(it.tag.toString())!!.toInt(16) * 25
                        it.setText((avg).toString())
                    }

                }
                "0011", "0016", "001B", "0020", "0025", "002A", "002F", "0031" -> {
                    if (batchParameterHashMap.get(it.tag.toString()) != null) {
                        // For example, a cached "0023" is 35 and is shown as "3500".
                        var avg = batchParameterHashMap.get(it.tag.toString())!!.toInt(16) * 100
                        it.setText((avg).toString())
                    }

                }
                "0012", "0013", "0014", "0017", "0018", "0019" -> {//除以100
                    if (batchParameterHashMap.get(it.tag.toString()) != null) {
                        // For example, a cached "016D" is 365. At scale 2 that is 365.00, and
                        // divided by 100 it is shown as "3.65".
                        it.setText(
                            (BigDecimal.valueOf(
                                batchParameterHashMap.get(it.tag.toString())!!.toInt(16).toLong()
                            ).setScale(
                                2,
                                BigDecimal.ROUND_HALF_UP
                            )).divide(BigDecimal.valueOf(100)).toString()
                        )
                    }

                }
                "001C", "001D", "001E", "0021", "0022", "0023" -> {//除以1000
                    if (batchParameterHashMap.get(it.tag.toString()) != null) {
                        // For example, 1500 is shown as "1.50" and 1234 as "1.234", because
                        // BigDecimal division keeps scale 2 or more as needed to stay exact.
                        it.setText(
                            (BigDecimal.valueOf(
                                batchParameterHashMap.get(
                                    it.tag.toString()
                                )!!.toInt(16)
                                    .toLong()
                            ).setScale(
                                2,
                                BigDecimal.ROUND_HALF_UP
                            )).divide(BigDecimal.valueOf(1000)).toString()
                        )

                    }

                }

                "0033", "0034", "0035", "0036", "0037", "0038"
                , "003A", "003B", "003C", "003D", "003E", "003F"
                , "0041", "0042", "0043"
                , "0045", "0046", "0047", "0048", "0049", "004A" -> {
                    if (batchParameterHashMap.get(it.tag.toString()) != null) {
                        // The offset of 2730 is subtracted before dividing by 10. For example,
                        // 2980 is shown as "25.0" and 2630 as "-10.0".
                        it.setText(
                            (BigDecimal.valueOf(
                                (batchParameterHashMap.get(
                                    it.tag.toString()
                                )!!.toInt(16) - 2730).toLong()
                            ).setScale(
                                1,
                                BigDecimal.ROUND_HALF_UP
                            )).divide(BigDecimal.valueOf(10)).toString()
                        )

                    }
                }
                "0005" -> {
                    if (batchParameterHashMap.get(it.tag.toString()) != null) {
                        // The same "0008" rule as in startSaveData: above 16 the cached value is
                        // multiplied by 10, otherwise it is shown as it is. The !! throws if
                        // "0008" is missing.
                        var maxcanshuline = batchParameterHashMap.get("0008")!!.toInt(16)
                        if (maxcanshuline > 16) {
                            var avg =
                                batchParameterHashMap.get(it.tag.toString())!!.toInt(16) * 10
                            it.setText((avg).toString())
                        } else {
                            var avg = batchParameterHashMap.get(it.tag.toString())!!.toInt(16)
                            it.setText((avg).toString())
                        }
                    }

                }
                else -> {
                    if (batchParameterHashMap.get(it.tag.toString()) != null) {
                        // Any other tag is shown as the cached word in plain decimal. For example,
                        // "012C" is shown as "300".
                        it.setText(batchParameterHashMap.get(it.tag.toString())!!.toInt(16).toString())
                    }

                }
            }
        }

        // The flag is checked when the characters after the first two are "01". For example,
        // "0001" gives "01" and is checked, while "0000" is not. Unlike the fields above, a
        // missing key throws here.
        var checkEnablechong = batchParameterHashMap.get("0010")!!
        checkEnablechong = checkEnablechong.substring(2)
        var checkEnable = checkEnablechong.equals("01")
        requireView().findViewById<CheckBox>(R.id.imgzongtiguochong).isChecked = checkEnable

        var checkEnablefang = batchParameterHashMap.get("0015")!!
        checkEnablefang = checkEnablefang.substring(2)
        checkEnable = checkEnablefang.equals("01")
        requireView().findViewById<CheckBox>(R.id.imgzongtiguofang).isChecked = checkEnable

        var checkEnableCD =
            batchParameterHashMap.get("001A")!!//单体过充
        checkEnableCD = checkEnableCD.substring(2)
        checkEnable = checkEnableCD.equals("01")
        requireView().findViewById<CheckBox>(R.id.imgdantiguochong).isChecked = checkEnable
        var checkEnableDD = batchParameterHashMap.get("001F")!!
        checkEnableDD = checkEnableDD.substring(2)
        checkEnable = checkEnableDD.equals("01")
        requireView().findViewById<CheckBox>(R.id.imgdantiguofang).isChecked = checkEnable

        var checkEnableDCDGL = batchParameterHashMap.get("0024")!!
        checkEnableDCDGL = checkEnableDCDGL.substring(2)
        checkEnable = checkEnableDCDGL.equals("01")
        requireView().findViewById<CheckBox>(R.id.imgchongdianguoliu).isChecked = checkEnable

        var checkEnableFDDGL = batchParameterHashMap.get("0029")!!
        checkEnableFDDGL = checkEnableFDDGL.substring(2)
        checkEnable = checkEnableFDDGL.equals("01")
        requireView().findViewById<CheckBox>(R.id.imgfangdianguoliu).isChecked = checkEnable

        var checkEnableDXGA = batchParameterHashMap.get("0032")!!
        checkEnableDXGA = checkEnableDXGA.substring(2)
        checkEnable = checkEnableDXGA.equals("01")
        requireView().findViewById<CheckBox>(R.id.imgdianxingaowen).isChecked = checkEnable

        var checkEnableDXDW = batchParameterHashMap.get("0039")!!
        checkEnableDXDW = checkEnableDXDW.substring(2)
        checkEnable = checkEnableDXDW.equals("01")
        requireView().findViewById<CheckBox>(R.id.imgdianxindiwen).isChecked = checkEnable

        var checkEnableHJGN = batchParameterHashMap.get("0044")!!
        checkEnableHJGN = checkEnableHJGN.substring(2)
        checkEnable = checkEnableHJGN.equals("01")
        requireView().findViewById<CheckBox>(R.id.imghuanjinggongneng).isChecked = checkEnable

        var checkEnableMOS = batchParameterHashMap.get("0040")!!
        checkEnableMOS = checkEnableMOS.substring(2)
        checkEnable = checkEnableMOS.equals("01")
        requireView().findViewById<CheckBox>(R.id.imgmosgaowenkongzhi).isChecked = checkEnable

    }

    /**
     * Shows the cached software version string for the current device. The same text is set again
     * when such a value arrives through the receiver.
     */
    private fun updateVerInfo() {
        val deviceState =
            FirstDataAnalysisHelper.instance.getDeviceStateByDevID(
                SinglePackInfoActivity.getInstance().nowCtrDeviceID
            )

        requireView().findViewById<android.widget.TextView>(R.id.tvneiburuanjian).apply {
            text = deviceState.str_neibu_ruanjian_banben
        }
    }

    /**
     * Kept empty. Clicks on this page are handled by titleClickListener, so nothing arrives here.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            else -> {
            }
        }
    }


}
