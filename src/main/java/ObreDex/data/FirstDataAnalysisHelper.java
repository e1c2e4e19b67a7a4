/*
 * Keeps one DeviceWorkInfo and one receive buffer per device id, and turns raw reply hex into
 * parsed state plus a broadcast. analysisReceiveData appends incoming hex to the device's buffer,
 * cuts out complete frames and checks the end byte and checksum. Good frames go to checkCmdType,
 * and leftover hex stays buffered for the next call. checkCmdType stops the pending resend for
 * that command, stores the parsed fields, and sends an intent whose action is the command code,
 * limited to this package. The lookup, store and parse methods are all synchronized on the single
 * instance.
 */
package ObreDex.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;

import java.util.HashMap;

/**
 * 每个设备 (BLE MAC 或 iotId) 一份 DeviceWorkInfo; 把设备应答帧 (格式见 CreateCtrDataHelper) 解析进去,
 * 再发送以命令码为 action 的应用内广播
 */
public class FirstDataAnalysisHelper {
    private static final String TAG = "FirstDataAnalysisHelper";
    public static final FirstDataAnalysisHelper instance = new FirstDataAnalysisHelper();
    /**
     * Maps a device id to its parsed state; getDeviceStateByDevID creates the entry on first
     * lookup.
     */
    private final HashMap<String, DeviceWorkInfo> deviceWorkInfoHashMap = new HashMap<>();
    /**
     * Maps a device id to hex that does not yet form a complete frame.
     */
    private final HashMap<String, String> receiveBufferHashMap = new HashMap<>();

    public static FirstDataAnalysisHelper getInstance() {
        return instance;
    }

    public synchronized DeviceWorkInfo getDeviceStateByDevID(String strDevID) {
        DeviceWorkInfo info = deviceWorkInfoHashMap.get(strDevID);
        if (info == null) {
            info = new DeviceWorkInfo(strDevID);
            deviceWorkInfoHashMap.put(strDevID, info);
        }
        return info;
    }

    public synchronized void setDeviceStateByDevID(DeviceWorkInfo info) {
        // Keyed by getStrMac, which replaces any earlier entry stored for that id.
        deviceWorkInfoHashMap.put(info.getStrMac(), info);
    }

    /** 收到的数据 (BLE 通知或云端应答) 可能是半帧或多帧: 拼接后逐帧校验解析, 坏帧丢弃 */
    public synchronized void analysisReceiveData(String strDevID, String strHex) {
        String strBuffer = receiveBufferHashMap.containsKey(strDevID) ? receiveBufferHashMap.get(strDevID) : "";
        // Upper-casing lets the 7E and 0D checks and the checksum comparison match however the
        // input is cased.
        strBuffer += strHex.toUpperCase();
        while (true) {
            int iStart = 0;
            while (iStart < strBuffer.length() && !strBuffer.startsWith("7E", iStart)) iStart += 2;
            // When no 7E is found, iStart reaches the buffer length, so the buffer becomes empty.
            strBuffer = strBuffer.substring(Math.min(iStart, strBuffer.length()));
            // 22 hex characters is a frame with no data: 7E, address, sub-address, function, two
            // command bytes, two length bytes, two checksum bytes and 0D, which makes 11 bytes.
            if (strBuffer.length() < 22) break;
            // A length field of 0003 gives a frame of 22 + 6 = 28 characters.
            int iFrameLength = 22 + Integer.parseInt(strBuffer.substring(12, 16), 16) * 2;
            // An incomplete frame stays in the buffer until more data arrives.
            if (strBuffer.length() < iFrameLength) break;
            // The body runs from the address through the data, which is the span the checksum
            // covers.
            String strBody = strBuffer.substring(2, iFrameLength - 6);
            if (strBuffer.startsWith("0D", iFrameLength - 2)
                    && CreateCtrDataHelper.getCheckSum(strBody).equals(strBuffer.substring(iFrameLength - 6, iFrameLength - 2))) {
                // Within the body, the function is at characters 4 to 6, the command at 6 to 10,
                // the length at 10 to 14, and the data from 14.
                checkCmdType(strDevID, Integer.parseInt(strBody.substring(4, 6), 16), strBody.substring(6, 10), strBody.substring(14));
                strBuffer = strBuffer.substring(iFrameLength);
            } else {
                Log.e(TAG, "坏帧: " + strBuffer);
                // Drops only this 7E, so a real frame that starts later in the buffer can still be
                // found.
                strBuffer = strBuffer.substring(2);
            }
        }
        // Whatever remains, a partial frame or an empty string, is kept for the next call.
        receiveBufferHashMap.put(strDevID, strBuffer);
    }

    private void checkCmdType(String strDevID, int iFunction, String strCmdType, String strData) {
        Context context = DemoApplication.getInstance();
        // Any reply to the command, even an error, stops its resend.
        DemoApplication.getInstance().stopSendOnAnswer(strDevID, strCmdType);
        DeviceWorkInfo info = getDeviceStateByDevID(strDevID);
        // Error replies set bit 0x80 on the function code, and masking it off still separates
        // reads from writes: 0x86 is a failed write.
        boolean blState = (iFunction & 0x80) == 0;
        boolean blSetCmd = (iFunction & 0x7F) == 0x06;
        Intent intent = new Intent(strCmdType);
        intent.putExtra("strIotID", strDevID);
        intent.putExtra("blState", blState);
        intent.putExtra("blSetCmd", blSetCmd);
        // On an error, the data holds the error code, which is formatted into the message.
        intent.putExtra("strMessage", blState ? "" : context.getString(R.string.proto_shebeicuowu, strData));
        // A register reply begins with the start address and the count. Reading 2 registers from
        // 0010 stores keys 0010 and 0011, four hex characters each, and reports 0011 as the end
        // address. A write reply has the same header, but nothing is stored for it.
        if (blState && strCmdType.equals("0000")) {
            int iStart = Integer.parseInt(strData.substring(0, 4), 16);
            int iCount = Integer.parseInt(strData.substring(4, 8), 16);
            intent.putExtra("strStartHexCmdAddress", strData.substring(0, 4));
            intent.putExtra("strEndHexCmdAddress", String.format("%04X", iStart + iCount - 1));
            for (int i = 0; !blSetCmd && i < iCount; i++) {
                info.getBatchParameterHashMap().put(String.format("%04X", iStart + i), strData.substring(8 + i * 4, 12 + i * 4));
            }
        } else if (blState && !blSetCmd) {
            switch (strCmdType) {
                case "0001": info.setMcu_shuju(getText(strData)); break;
                case "0002": intent.putExtra("strdata", getText(strData)); break;
                // 0003 and 0005 are turned from hex into text, while 0001 and 0002 keep the raw
                // hex.
                case "0003": info.setStr_yingjian_banben(new String(DataVolume.hexStringToBytes(getText(strData)))); break;
                case "0004":
                    // In 0004, the pack address byte comes before the length-prefixed text.
                    intent.putExtra("packaddress", strData.substring(0, 2));
                    info.setStr_bms_chenpian_xinxi(new String(DataVolume.hexStringToBytes(getText(strData.substring(2)))));
                    break;
                case "0005": info.setStr_pack_chenpian_xinxi(new String(DataVolume.hexStringToBytes(getText(strData)))); break;
                case "0007": info.setStr_bms_time(getTime(strData)); break;
                case "0008": info.setI_dingshi_jiange(DataVolume.getInt(strData, 0, 1)); break;
                case "0009": info.setStr_dingshi_kaishi_shijian(getTime(strData)); break;
                case "000A": info.setStr_dingshi_jieshu_shijian(getTime(strData)); break;
                case "000C": info.analysisNiBianQi(strData); break;
                case "000D":
                    info.setI_can_xieyi(DataVolume.getInt(strData, 0, 2));
                    info.setI_485_xieyi(DataVolume.getInt(strData, 2, 2));
                    break;
                case "000E": info.analysisleancetime(strData); break;
                case "000F": info.analysisleancestate(strData.substring(0, 2)); break;
                case "0A00": info.getHuiZongDataInfo().analysisData(strData); break;
                case "0A01": info.analysisJiben(strData); break;
                case "0A02": info.analysisDianyaWendu(strData); break;
                case "0A03": info.analysisZhuangtai(strData); break;
                case "0A04": info.analysisChanpin(strData); break;
                case CreateCtrDataHelper.HISTORY_CMD:
                    info.setIMaxHistCount(DataVolume.getInt(strData, 0, 2));
                    // Data longer than the 2-byte count means a record follows.
                    // analysisHistoryInfo stores it and does its own broadcasting, so this method
                    // returns without sending a second one.
                    if (strData.length() > 4) {
                        // 有记录: analysisHistoryInfo 存入并广播新的记录
                        info.analysisHistoryInfo(strData.substring(4), strCmdType, strDevID, "", "", context);
                        return;
                    }
                    // A reply that holds only the count means there are no records, so the cached
                    // list is cleared before the broadcast.
                    info.getHistoryDataList().clear();
                    break;
            }
        }
        Log.e(TAG, "checkCmdType: 发送 " + strCmdType);
        // setPackage keeps the broadcast inside this app, which matches receivers registered as
        // not exported.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /** 长度 1B + 内容: 返回内容的 hex */
    private static String getText(String strData) {
        // A length byte of 03 followed by 414243 returns 414243.
        return strData.substring(2, 2 + DataVolume.getInt(strData, 0, 1) * 2);
    }

    /** 年(-2000) 月 日 时 分 秒 -> yyyy-MM-dd HH:mm:ss */
    private static String getTime(String strData) {
        // Each byte is printed in decimal, two digits wide, and 2000 is added to the year byte.
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", DataVolume.getInt(strData, 0, 1) + 2000,
                DataVolume.getInt(strData, 1, 1), DataVolume.getInt(strData, 2, 1), DataVolume.getInt(strData, 3, 1),
                DataVolume.getInt(strData, 4, 1), DataVolume.getInt(strData, 5, 1));
    }
}
