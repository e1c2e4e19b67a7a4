/*
 * Decodes a status packet given as hex text. Each of the first eight bytes becomes a binary
 * string, which SecondDataAnalysisHelper maps either to localized names or to per-bit booleans.
 * The next four bytes become one balancing flag per cell. The lists start empty, and each
 * analysisData call replaces them. strBinaryGaoJing1 keeps the raw bits of alarm byte 1 next to
 * its name list.
 */
package ObreDex.data;

import java.util.ArrayList;

/**
 * 状态数据 (0A03), 每包 13 字节: 保护状态1, 保护状态2, 故障状态, 告警状态1, 告警状态2, 指示状态, 控制状态,
 * 认证故障 各 1, 均衡状态 4 (bit0 = 第 1 节电芯), 保留 1。告警状态1 的 bit7 = 租赁设备
 */
public class ZhuangTaiDataInfo {
    public String strMac;
    public String strBinaryGaoJing1 = "00000000";
    public ArrayList<String> baoHuState1 = new ArrayList<>(), baoHuState2 = new ArrayList<>(), guZhangState = new ArrayList<>(),
            gaoJingState1 = new ArrayList<>(), gaoJingState2 = new ArrayList<>(), renZhengGZState1 = new ArrayList<>();
    public ArrayList<Boolean> junHengState = new ArrayList<>(), zhiShiState3 = new ArrayList<>(), kongZhiState4 = new ArrayList<>();

    public ZhuangTaiDataInfo(String strMac) {
        this.strMac = strMac;
    }

    /**
     * Each byte is two hex characters, so strData needs at least 24 characters. The reserved byte
     * after them is not read.
     */
    public void analysisData(String strData, int iCellCount) {
        SecondDataAnalysisHelper helper = SecondDataAnalysisHelper.getInstance();
        baoHuState1 = helper.getBaoHuState1(DataVolume.hexToBinary(strData.substring(0, 2)));
        baoHuState2 = helper.getBaoHuState2(DataVolume.hexToBinary(strData.substring(2, 4)));
        guZhangState = helper.getGuZhangState(DataVolume.hexToBinary(strData.substring(4, 6)));
        strBinaryGaoJing1 = DataVolume.hexToBinary(strData.substring(6, 8));
        gaoJingState1 = helper.getGaoJingState1(strBinaryGaoJing1);
        gaoJingState2 = helper.getGaoJingState2(DataVolume.hexToBinary(strData.substring(8, 10)));
        zhiShiState3 = helper.getZhiShiState3(DataVolume.hexToBinary(strData.substring(10, 12)));
        // The control byte uses the same bit-to-boolean decoding as the indicator byte.
        kongZhiState4 = helper.getZhiShiState3(DataVolume.hexToBinary(strData.substring(12, 14)));
        renZhengGZState1 = helper.getRenZhengState(DataVolume.hexToBinary(strData.substring(14, 16)));
        // Parsed as a long so that all 32 bits, such as "FFFFFFFF", stay positive. Example:
        // "00000005" is 5, so with iCellCount 4 the flags are true, false, true, false, meaning
        // cells 1 and 3 are balancing.
        long lJunHeng = Long.parseLong(strData.substring(16, 24), 16);
        // A fresh list on each call, so flags from the previous packet are not kept.
        junHengState = new ArrayList<>();
        for (int i = 0; i < iCellCount; i++) {
            junHengState.add(((lJunHeng >> i) & 1) == 1);
        }
    }
}
