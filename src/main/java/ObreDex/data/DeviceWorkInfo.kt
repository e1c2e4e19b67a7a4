/*
 * Holds the state of one battery device, identified by the string passed to the constructor, and
 * parses hex-encoded reply payloads into it. Most analysis methods slice a hex string into
 * fixed-size or length-prefixed records and pass each record to a per-key info object, created on
 * first use, in one of the HashMaps; nearly all use the key "00". The cell count stored by
 * analysisDianyaWendu feeds analysisZhuangtai, so calling the former first changes how the latter
 * parses. The history parser instead builds HistoryDataInfo records and sends an app-local
 * broadcast for each new pack number. Malformed or short hex makes the parsers throw
 * NumberFormatException or StringIndexOutOfBoundsException, leaving partly updated state.
 */
package ObreDex.data

import android.content.Context
import android.content.Intent
import android.util.Log

import java.math.BigInteger

import alterio.data.NibianqidataInfo

class DeviceWorkInfo(strMac: String) {
    private val TAG = "DeviceWorkInfo"
    /**
     * Assigned only in init and also handed to every info object the parsers create.
     */
    var strMac: String //MAC地址，唯一标识
//实时数据
    //设备的批量参数数据列表
    var batchParameterHashMap: HashMap<String, String> = HashMap() //批量下发参数时状态的hashMap
    /**
     * Grows through analysisHistoryInfo, which appends only records whose number is not already in
     * the list; nothing here clears it.
     */
    var historyDataList = ArrayList<HistoryDataInfo>() //历史数据
//总数据
    //基本数据
    var i_can_xieyi = 0 // can协议编号
    var i_485_xieyi = 0 //485协议编号
    //软件版本
    var mcu_shebei: String = "" //mcu设备编号
    var mcu_dizhi: String = "" //mcu软件版本-地址-长度
    var mcu_changdu: String = ""
    var mcu_shuju: String = ""

    var str_ruanjian_banben: String = "" //mcu软件版本
    var str_neibu_ruanjian_banben: String = "" //mcu内部软件版本
    var str_yingjian_banben: String = "" //mcu硬件版本

    var str_bms_chenpian_xinxi: String = "" //BMS50相关信息_芯片
    var str_pack_chenpian_xinxi: String = "" //PACK00相关信息_芯片

    var prod_Type = "0" //产品类型
    var str_bms_time: String = "2000-01-01 00:00:00" //电池系统时间
    //BMS50-限流相关数据
    var bl_shezhi_xianliu = false //!<设置限流参数
    var i_xianliu_dangwei = 0 //!<限流档位
    var i_dingshi_jiange = 0  //!<定时间隔

    var str_dingshi_kaishi_shijian: String = "2000-01-01 00:00:00" //定时开始时间
    var str_dingshi_jieshu_shijian: String = "2000-01-01 00:00:00" //定时结束时间

    //BMS50-状态
    //！<总状态1
    var bl_fengmingqi_gaojing = false
    var bl_led_gaojing = false
    var bl_chongdian_mosfet = false
    var bl_fangdian_mosfet = false
    /**
     * Not used by any method here.
     */
    var iMaxHistCount = 0 //历史数据最大包数
    //逆变器协议列表编号
    var sureCanList = ArrayList<Int>()
    var sure485List = ArrayList<Int>()
    /**
     * Not filled by any method here.
     */
    val canListdata = ArrayList<NibianqidataInfo.DataBean>()
    val sibwListdata = ArrayList<NibianqidataInfo.DataBean>()
    /**
     * Holds 23 names; the trailing comments give each position, and the final unnumbered entries
     * FUJI and SOFAR_V21003 sit at 21 and 22.
     */
    val canList = arrayListOf(
            "PACE_CAN",  //'0'
            "PYLON_CAN(德业_CAN)", //1
            "GROWATT_CAN（古瑞瓦特）", //2
            "VICTRON_CAN（维克多）", //3
            "SE_CAN（施耐德）",  //'4'
            "LUXPOWERTEK_CAN（鹏城）",  //5
            "SRD_CAN（索瑞德）",  //6
            "SMA_CAN",  //'7'
            "GOODWE_CAN",  //8
            "STUDER_CAN",  //9
            "SOFAR_CAN（首航）",  //10
            "PV_CAN（美世乐）",  //11
            "JINLANG_CAN（锦浪）",  //12
            "DIDU_CAN(迪度)", //13
            "SENERGYINV_CAN",  //14
            "TBB_LITHIUM",  //15
            "PYLON_V202_CAN",  //16
            "GROWATT_V109_CAN",  //17
            "MUST_V202_CAN",  //18
            "AFORE(艾伏)",  //19
            "YWT(英威腾)",  //20
            "FUJI", "SOFAR_V21003"
    )

    /**
     * Holds 25 names, positions 0 to 24 as the trailing comments show.
     */
    val sibwList = arrayListOf(
            "PACE_MODBUS_485",  //'0'
            "PYLON_485（德业_485）", //1
            "GROWATT_485（古瑞瓦特）",  //2
            "VOLTRON_485(日月元)", //3
            "SE_485（施耐德）",  //'4'
            "PHOCOS_485",  //5
            "LUXPOWER_485（鹏城）",  //6
            "SOLAR_485",  //'7'
            "LITHIUM_485",  //8
            "EP_485", //9
            "RTU04_485",  //10
            "LUXPOWERTEK_V01_485(鹏程)",  //11
            "LUXPOWERTEK_V03_485(鹏程)", //12
            "WOW_MOBUS（朔日）",  //13
            "LEOCH_MOBUS(理士)",  //14
            "PYLON_485_F（德业_485）", //15
            "AFORE(艾伏)",  //'16'
            "UPS_AGXN(奥冠新能)",  //17
            "SUNPOLO",  //18
            "XIONGTAO(雄韬)", //19
            "RONGKE(戎科)",  //20
            "XINRUI",  //21
            "ELTEK(易立特)",  //22
            "GT",  //'23'
            "LEOCH_V106" //24


    )



//数据
    //基本数据
    var jiben_data_HashMap: HashMap<String, JiBenDataInfo> = HashMap() //key:pack地址
    //电压温度数据
    var dianya_wendu_data_HashMap: HashMap<String, DianYaWenDuDataInfo> = HashMap() //key:pack地址
    //状态数据
    var zhuangtai_data_HashMap: HashMap<String, ZhuangTaiDataInfo> = HashMap() //key:pack地址
    /**
     * Unlike the other maps, keyed by the first two hex characters of each 202-character record,
     * so several entries can exist.
     */
    var chanpin_data_HashMap: HashMap<String, ChanPinDataInfo> = HashMap()


    /**
     * Set only by analysisleancestate.
     */
    var leancestate = false
    /**
     * Stays "--" until analysisleancetime runs; the end time below does the same.
     */
    var leancestarttime = "--"
    var leanceendtime = "--"

    //汇总数据
    lateinit var huiZongDataInfo: HuiZongDataInfo

    /**
     * Runs after the property initializers, so huiZongDataInfo is always set once construction
     * finishes.
     */
    init {
        this.strMac = strMac
        huiZongDataInfo = HuiZongDataInfo(strMac)
    }

    /**
     * Fixed 202-character records, each keyed by its first byte; for example 500 characters give 2
     * records and the trailing 96 characters are ignored.
     */
    fun analysisChanpin(strData: String) {
        for (h in 0 until strData.length / 202) {
            val strPackData = strData.substring(h * 202, (h + 1) * 202)
            val strPackAddress: String = strPackData.substring(0, 2)
            Log.e(TAG, "产品相关数据，pack地址：$strPackAddress")
            // Existing entries are reused, so a repeated address feeds the same ChanPinDataInfo
            // again.
            if (chanpin_data_HashMap[strPackAddress] == null)
                chanpin_data_HashMap[strPackAddress] = ChanPinDataInfo(strMac)
            chanpin_data_HashMap[strPackAddress]!!.analysisData(strPackData)
        }
    }

    /**
     * Length-prefixed records: the byte at characters 6..8 is a count n and the record spans
     * (n*4+4)*2 characters; for n = 0x10 that is 136 characters.
     */
    fun analysisDianyaWendu(strData: String) {
        var strData = strData
        // Stops once 8 or fewer characters remain; anything shorter than a full header is left
        // unparsed.
        while (strData.length > 8) {
//单个包的数据 长度：电芯个数*4+4(基本信息）
            val iPackDataLength: Int =
                strData.substring(6, 8).toInt(16)
            //获取包的所有数据
            if (strData.length >= (iPackDataLength * 4 + 4) * 2) {
                // Every record, whatever its contents, goes to the single "00" entry.
                val strPackData =
                    strData.substring(0, (iPackDataLength * 4 + 4) * 2)
                Log.e(
                    TAG,
                    "电压温度数据，pack地址：00，电芯个数：$iPackDataLength"
                )

                //分包数据处理
                if (dianya_wendu_data_HashMap["00"] == null)
                    dianya_wendu_data_HashMap["00"] = DianYaWenDuDataInfo(strMac)
                dianya_wendu_data_HashMap["00"]!!.analysisData(strPackData)

                // Drops the consumed record so the next iteration reads the following header at
                // offset 0.
                strData = strData.substring((iPackDataLength * 4 + 4) * 2)
            } else {
                // A truncated record cuts the string to 2 characters, which ends the loop on its
                // next check and discards the remainder.
                strData = strData.substring(0, 2)
            }
        }

        Log.e(TAG, "电压温度数据，解析完成！")
    }

    //状态数据解析
    fun analysisZhuangtai(strData: String) {
        // Fixed 26-character records; leftover characters are ignored.
        for (h in 0 until strData.length / 26) {
            val strPackData = strData.substring(h * 26, (h + 1) * 26)
            // All records share one key, so each record is parsed into the same ZhuangTaiDataInfo.
            val strPackAddress: String = "00"
            Log.e(TAG, "状态数据，pack地址：$strPackAddress")
            if (zhuangtai_data_HashMap[strPackAddress] == null)
                zhuangtai_data_HashMap[strPackAddress] = ZhuangTaiDataInfo(strMac)

            // With voltage/temperature data present, the cell count comes from its "00" entry; if
            // the map is non-empty but lacks "00", the record is created but not parsed.
            if (dianya_wendu_data_HashMap.size > 0) {


                //用电芯个数去做解析
                val info = dianya_wendu_data_HashMap["00"]
                if (info != null) {
                    zhuangtai_data_HashMap[strPackAddress]!!.analysisData(strPackData,info.iDianXinGS)
                }
            } else {
                // Used when analysisDianyaWendu has not yet stored any entry.
                zhuangtai_data_HashMap[strPackAddress]!!.analysisData(strPackData,16)//  默认电芯个数是16
            }


        }
    }


    //租赁状态解析
    fun analysisleancestate(strData: String){
        // Only the exact string "01" means true; "1", "00" or any other value sets false.
        if(strData == "01") {
            leancestate =   true
            Log.e(TAG, "租赁状态，当前状态：$leancestate")
        }else{
            leancestate =   false
        }

    }

    //租赁时间解析：开始时间和结束时间，各为年月日时分秒
    fun analysisleancetime(strData: String){
        // Expects at least 24 hex characters: two 6-byte times of year offset from 2000, month,
        // day, hour, minute and second.
        val startyear: Int =strData.substring(0, 2).toInt(16) + 2000
        val startmonth: Int =strData.substring(2, 4).toInt(16)
        val startday: Int =strData.substring(4, 6).toInt(16)
        val starthour: Int =strData.substring(6, 8).toInt(16)
        val startmin: Int =strData.substring(8, 10).toInt(16)
        val startsec: Int =strData.substring(10, 12).toInt(16)
        // No zero padding here, so "180105000900" becomes "2024-1-5 0:9:0".
        leancestarttime = "$startyear-$startmonth-$startday " +
                "$starthour:$startmin:$startsec"



        // The end time pads hour, minute and second to two digits but not month or day, so the
        // same bytes give "2024-1-5 00:09:00".
        val endyear: Int =strData.substring(12, 14).toInt(16) + 2000
        val endmonth: Int =strData.substring(14, 16).toInt(16)
        val endday: Int =strData.substring(16, 18).toInt(16)
        var endhour: String = strData.substring(18, 20).toInt(16).toString()
        if(endhour.length == 1 ) endhour = "0$endhour"
        var endmin: String = strData.substring(20, 22).toInt(16).toString()
        if(endmin.length == 1 ) endmin = "0$endmin"
        var endsec: String = strData.substring(22, 24).toInt(16).toString()
        if(endsec.length == 1 ) endsec = "0$endsec"
        leanceendtime = "$endyear-$endmonth-$endday " +
                "$endhour:$endmin:$endsec"

    }


//历史数据
    fun analysisHistoryInfo(
        strData: String, strCmdType: String, strIotID: String,
        strStartHexCmdAddress: String, strEndHexCmdAddress: String, mContext: Context
    ) {

        //数据解析-包序号
        var strDatas = strData
        // Record layout in hex characters: 4 pack number, 12 time, 2 cell count n, 4n voltages, 2
        // temperature count m, 4m temperatures, 16 for current, total voltage and two SOC values,
        // 12 for six status bytes, 2 cycle count, for 54+4n+4m in all; n = 16 and m = 4 give 134.
        Log.e(TAG, "analysisHistoryInfo: 111")
        // Parsed as unsigned 16 bits and used as the duplicate key later on.
        val iPackIndex: Int =
            strDatas.substring(0, 4).toInt(16)
        // Each field is consumed by cutting it off the front, so every offset below restarts at 0.
        strDatas = strDatas.substring(4)

        //解析数据-时间
        val year: String = String.format(
            "%02d",
            Integer.valueOf(strDatas.substring(0, 2), 16) + 2000
        )
        // The %02d format pads each field, so 0x05 becomes "05", unlike the lease times.
        val month: String =
            String.format("%02d", Integer.valueOf(strDatas.substring(2, 4), 16))
        val day: String =
            String.format("%02d", Integer.valueOf(strDatas.substring(4, 6), 16))
        val hour: String =
            String.format("%02d", Integer.valueOf(strDatas.substring(6, 8), 16))
        val minute: String =
            String.format("%02d", Integer.valueOf(strDatas.substring(8, 10), 16))
        val second: String =
            String.format("%02d", Integer.valueOf(strDatas.substring(10, 12), 16))
        // Results in a "yyyy-MM-dd HH:mm:ss" style string, year offset from 2000.
        strDatas = strDatas.substring(12)
        val strTime =
            year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second

        //电芯个数
        val iVolNum: Int =
            strDatas.substring(0, 2).toInt(16)
        // The count byte limits each list to 255 entries.
        strDatas = strDatas.substring(2)
        //获取单个包所有电池的电压值
        val pack_vol_info_list = ArrayList<Int>()
        // Each cell value is an unsigned 16-bit field, four hex characters apiece.
        val strPackCellVoltage = strDatas.substring(0, iVolNum * 4)
        for (k in 0 until iVolNum) {
            pack_vol_info_list.add(
                strPackCellVoltage.substring(k * 4, (k + 1) * 4).toInt(16)
            )
        }
        // Moves past the voltages so the temperature count byte is next.
        strDatas = strDatas.substring(iVolNum * 4)
        //温度个数
        val iTellNum: Int =
            strDatas.substring(0, 2).toInt(16)
        strDatas = strDatas.substring(2)
        //获取单个包所有电池的温度值
        val pack_tell_info_list = ArrayList<Int>()
        // Temperatures use the same four-character unsigned layout as voltages.
        val strPackCellTemperature = strDatas.substring(0, iTellNum * 4)
        for (k in 0 until iTellNum) {
            pack_tell_info_list.add(
                strPackCellTemperature.substring(k * 4, (k + 1) * 4).toInt(16)
            )
        }
        // Moves past the temperatures so the current field is next.
        strDatas = strDatas.substring(iTellNum * 4)
        //电流
        val strDianliu: String = strDatas.substring(0, 4)
        // BigInteger reads the field as unsigned and toShort keeps the low 16 bits, giving a
        // signed value: "FFF6" is 65526 and becomes -10.
        val iDianliu: Short =
            BigInteger(strDianliu, 16).toShort()
        strDatas = strDatas.substring(4)
        //总电压
        val iSumVol: Int = strDatas.substring(0, 4).toInt(16)
        // Total voltage and both SOC fields that follow are unsigned 16-bit values.
        strDatas = strDatas.substring(4)
        //剩余SOC
        val iShengYuSOC: Int =
            strDatas.substring(0, 4).toInt(16)
        strDatas = strDatas.substring(4)
        //充满SOC
        val iChongManSOC: Int =
            strDatas.substring(0, 4).toInt(16)
        strDatas = strDatas.substring(4)
        //保护状态1

        val strbaohuzhuangtai1 = DataVolume.hexToBinary(strDatas.substring(0, 2))
        // Each status field is one byte, two hex characters, converted to a bit string by
        // DataVolume.hexToBinary.
        strDatas = strDatas.substring(2)
        //保护状态2
        val strbaohuzhuangtai2 = DataVolume.hexToBinary(strDatas.substring(0, 2))
        strDatas = strDatas.substring(2)
        //故障状态
        val strguzhangzhuangtai = DataVolume.hexToBinary(strDatas.substring(0, 2))
        strDatas = strDatas.substring(2)
        //告警状态1
        val strgaojingzhuangtai1 = DataVolume.hexToBinary(strDatas.substring(0, 2))
        strDatas = strDatas.substring(2)
        //告警状态2
        val strgaojingzhuangtai2 = DataVolume.hexToBinary(strDatas.substring(0, 2))
        strDatas = strDatas.substring(2)
        //指示状态
        val strzhishicode = strDatas.substring(0, 2)
        // The raw hex byte is kept as well as its bit string and is stored separately on the
        // record below.
        val strzhishizhuangtai = DataVolume.hexToBinary(strzhishicode)
        strDatas = strDatas.substring(2)

        //循环次数
        val icyclecount: Int = strDatas.substring(0, 2).toInt(16)
        // A single byte, so the cycle count here ranges from 0 to 255.
        strDatas = strDatas.substring(2)

        // Lists from the two protection bytes are merged into one list, and likewise for the two
        // alarm bytes below.
        val baohuState = SecondDataAnalysisHelper.getInstance().getBaoHuState1(
            strbaohuzhuangtai1)
        baohuState.addAll(SecondDataAnalysisHelper.getInstance().getBaoHuState2(
            strbaohuzhuangtai2))
        val guzhangState = SecondDataAnalysisHelper.getInstance().getGuZhangState(
            strguzhangzhuangtai)
        val gaojingState = SecondDataAnalysisHelper.getInstance().getGaoJingState1(
            strgaojingzhuangtai1)
        gaojingState.addAll(SecondDataAnalysisHelper.getInstance().getGaoJingState2(
            strgaojingzhuangtai2))
        val zhishiState =
            SecondDataAnalysisHelper.getInstance().getZhiShiState3(strzhishizhuangtai)

        // The record is fully built before the duplicate check, even when it is then dropped.
        val historyDataInfo = HistoryDataInfo(iPackIndex, strTime)
        historyDataInfo.setIVolNum(iVolNum)
        historyDataInfo.setVolList(pack_vol_info_list)
        historyDataInfo.setITellNum(iTellNum)
        historyDataInfo.setTellList(pack_tell_info_list)
        historyDataInfo.setIDianliu(iDianliu)
        historyDataInfo.setISumVol(iSumVol)
        historyDataInfo.setIShengYuSOC(iShengYuSOC)
        historyDataInfo.setIChongManSOC(iChongManSOC)
        historyDataInfo.setBaohuStateList(baohuState)
        historyDataInfo.setGuzhangStateList(guzhangState)
        historyDataInfo.setGaojingStateList(gaojingState)
        historyDataInfo.setZhishiStateList(zhishiState)
        historyDataInfo.setZhishistatecode(strzhishicode)
        historyDataInfo.setICycle(icyclecount)


        //判断是否包序号已经有
        var blBaoXuHaoExist = false
        // Compares the new record's number with each stored record's; a match makes the record be
        // dropped with no broadcast.
        for (k in historyDataList.indices) {
            if (historyDataList[k].iNumber == historyDataInfo.iNumber) {
                blBaoXuHaoExist = true
                break
            }
        }
        Log.e(TAG, "analysisHistoryInfo: 222")
        // An empty list or a new number both append and broadcast the same intent; a repeated
        // number does neither.
        if (historyDataList.size == 0) {
            //广播出去
            historyDataList.add(historyDataInfo)
            // The action is the command type itself, with the address range copied from the caller
            // so receivers can match the reply.
            val intent = Intent(strCmdType)
            intent.putExtra("blState", true)
            intent.putExtra("strIotID", strIotID)
            intent.putExtra("strMessage", "")
            intent.putExtra("strStartHexCmdAddress", strStartHexCmdAddress)
            intent.putExtra("strEndHexCmdAddress", strEndHexCmdAddress)
            if (strCmdType == "0004") {
                // Read from the original payload, so this is the first byte of the pack number
                // field.
                val strPackAddress: String = strData.substring(0, 2)
                intent.putExtra("packaddress", strPackAddress)
            }
            Log.e(TAG, "checkCmdType: 发送 $strCmdType")
            // setPackage limits delivery to receivers in this app.
            mContext.sendBroadcast(intent.setPackage(mContext.packageName))
        } else if (!blBaoXuHaoExist) {
            //广播出去
            historyDataList.add(historyDataInfo)
            val intent = Intent(strCmdType)
            intent.putExtra("blState", true)
            intent.putExtra("strIotID", strIotID)
            intent.putExtra("strMessage", "")
            intent.putExtra("strStartHexCmdAddress", strStartHexCmdAddress)
            intent.putExtra("strEndHexCmdAddress", strEndHexCmdAddress)
            if (strCmdType == "0004") {
                val strPackAddress: String = strData.substring(0, 2)
                intent.putExtra("packaddress", strPackAddress)
            }
            Log.e(TAG, "checkCmdType: 发送 $strCmdType")
            mContext.sendBroadcast(intent.setPackage(mContext.packageName))
        }
    }

    /**
     * Fixed 86-character records; leftover characters are ignored.
     */
    fun analysisJiben(strData: String) {

        val iPackLengthDeviceParaTotal: Int =
            strData.length / 86
        for (h in 0 until iPackLengthDeviceParaTotal) {
            val strPackAddress: String = "00"
            // Every record goes to the same "00" entry, in payload order.
            val strPackData = strData.substring(h * 86, (h + 1) * 86) //匹配包解析 基本数据包解析
            Log.e(TAG, "基本数据，pack地址：$strPackAddress")
            // Creates the entry once and reuses it for later records and later calls.
            if (jiben_data_HashMap[strPackAddress] == null)
                jiben_data_HashMap[strPackAddress] = JiBenDataInfo(strMac) //基本数据为唯一数据 key默认为"00"
            jiben_data_HashMap[strPackAddress]!!.analysisData(strPackData)
        }
    }


    //逆变器协议列表解析
    fun analysisNiBianQi(strData: String) {
        // Layout: one count byte c, c four-character CAN numbers, one count byte k, then k
        // four-character numbers; "0200010003010005" yields CAN [1, 3] and 485 [5].
        var iTmp = 0
        // Cleared first, so an exception while parsing leaves the list partly filled.
        sureCanList.clear()
        var strCanList = strData.substring(0, 2)
        val iCanCount: Int = strCanList.toInt(16)
        strCanList = strData.substring(2)
        for (i in 0 until iCanCount) {
            // Reslices from offset 2 each pass, so entry i sits at characters i*4 of the part
            // after the count byte.
            strCanList = strData.substring(2)
            iTmp = strCanList.substring(i * 4, (i + 1) * 4).toInt(16)
            Log.e(
                TAG,
                "基本数据，逆变器列表编号：can协议：$iTmp"
            )
            sureCanList.add(iTmp) //CAN
        }
        // Also cleared before parsing; a count of 0 leaves it empty.
        sure485List.clear()
        // Skips the first count byte and the c CAN entries to reach the second count byte.
        strCanList = strData.substring(2 + iCanCount * 4)
        strCanList = strCanList.substring(0, 2)
        val i485Count: Int = strCanList.toInt(16)
        // Starts the entries just after the second count byte.
        strCanList = strData.substring(2 + iCanCount * 4 + 2)
//485 set
        for (i in 0 until i485Count) {
            // Each number is an unsigned 16-bit value read from four hex characters.
            iTmp = strCanList.substring(i * 4, (i + 1) * 4).toInt(16)
            Log.e(
                TAG,
                "基本数据，逆变器列表编号：485协议：$iTmp"
            )
            sure485List.add(iTmp) //485
        }

    }


}
