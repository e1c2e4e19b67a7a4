/*
 * Builds request frames in the format documented on the class. A read and a write differ only in
 * the function code. Both go through createFrame. FirstDataAnalysisHelper parses replies in this
 * same layout and reuses getCheckSum to check them.
 */
package ObreDex.data;

/**
 * 设备协议帧 (hex 字符串, 大写):
 * 7E | 地址 1B | 子地址 1B | 功能 1B | 命令码 2B | 长度 2B | 数据 N B | 校验 2B | 0D
 * 功能: 03 读, 06 写; 应答用同一功能码, 出错时为 功能|80, 数据为 1 字节错误码。
 * 长度 = 数据字节数; 校验 = 地址到数据各字节之和的低 16 位。
 * 读应答的数据 (按命令码):
 * 0000 起始地址 2B + 个数 2B + 每个寄存器 2B (0000..004A 参数, F101..F107 校准);
 * 写 0000 同格式 (F000 恢复默认, F001 清除历史), 应答 起始地址 + 个数。
 * 0001/0002/0003/0005 长度 1B + ASCII; 0004 pack 地址 1B + 长度 1B + ASCII (写: 长度 1B + ASCII)。
 * 0007 BMS 时间, 0009/000A 定时存储开始/结束时间: 年(-2000) 月 日 时 分 秒 各 1B; 0008 存储间隔(分钟) 1B。
 * 000C CAN 个数 1B + 编号 2B.. + 485 个数 1B + 编号 2B..; 000D 当前 CAN 编号 2B + 485 编号 2B。
 * 000E 租赁开始时间 6B + 结束时间 6B; 000F 租赁状态 1B (01 租赁中)。
 * 0A00 汇总 (HuiZongDataInfo), 0A01 基本 43B, 0A02 电压温度, 0A03 状态 13B, 0A04 产品 101B; 读数据 "0101"。
 * 000B 历史 (HISTORY_CMD, 读数据为空): 每条记录一帧, 数据 = 记录总数 2B + 记录 (见
 * DeviceWorkInfo.analysisHistoryInfo); 没有记录时回一帧, 数据 0000。
 * 1A00 升级状态 1B; 0804 关机休眠, 0805 测试模式, 0806 配网模式: 写应答数据为空。
 */
public class CreateCtrDataHelper {
    public static final String HISTORY_CMD = "000B";

    public static String getReadDataByLocNumber(int iAddress, int iSubAddress, String strCmd, String strData) {
        return createFrame(iAddress, iSubAddress, "03", strCmd, strData);
    }

    public static String getWriteDataByLocNumber(int iAddress, int iSubAddress, String strCmd, String strData) {
        return createFrame(iAddress, iSubAddress, "06", strCmd, strData);
    }

    private static String createFrame(int iAddress, int iSubAddress, String strFunction, String strCmd, String strData) {
        // The length field counts data bytes, which is half the hex length. Address 1, sub-address
        // 0, reading 0A01 with data 0101 gives the body 0100030A0100020101.
        String strBody = String.format("%02X%02X", iAddress, iSubAddress) + strFunction + strCmd.toUpperCase()
                + String.format("%04X", strData.length() / 2) + strData.toUpperCase();
        // For that body, the bytes sum to 0x13, so the frame becomes 7E0100030A01000201010013 0D
        // without the space.
        return "7E" + strBody + getCheckSum(strBody) + "0D";
    }

    static String getCheckSum(String strBody) {
        int iSum = 0;
        // Adds one byte at a time; an odd trailing character is skipped. Only the low 16 bits are
        // kept, in four hex digits.
        for (int i = 0; i + 2 <= strBody.length(); i += 2) {
            iSum += Integer.parseInt(strBody.substring(i, i + 2), 16);
        }
        return String.format("%04X", iSum & 0xFFFF);
    }
}
