/*
 * Decodes one basic-data packet, given as hex text, into public int fields tied to the MAC passed
 * at construction. analysisData reads every field at a fixed byte offset and length that match the
 * layout in its Javadoc. Each call overwrites all values from the previous packet.
 */
package ObreDex.data;

/** 基本数据 (0A01), 每包 43 字节 */
public class JiBenDataInfo {
    public String strMac;
    public int iSOC, iSOH, iPackDL, iPackZY, iXunHuanCS, iZongYa, iDianLiu, iShengYuRL, iManChongRL, iSheJiRL,
            iChongDianRL, iFangDianRL, iZuiGaoDianYaDizhi, iZuiGaoDianYa, iZuiDiDianYaDizhi, iZuiDiDianYa,
            iZuiGaoWenDuDizhi, iZuiGaoWenDu, iMosWenDu, iZuiDiWenDuDizhi, iZuiDiWenDu, iHuanJingWenDu;

    public JiBenDataInfo(String strMac) {
        this.strMac = strMac;
    }

    /**
     * pack 地址 1, SOC 1, SOH 1, pack 电流 2 (10mA, 有符号), pack 电压 2 (10mV), 循环次数 2, 总压 2, 电流 2,
     * 剩余/满充/设计容量 各 2 (10mAh), 充电/放电容量 各 4, 最高单体电压 位置 1 + 值 2 (mV), 最低单体电压 位置 1 + 值 2,
     * 最高温度 位置 1 + 值 2 (0.1K), MOS 温度 2, 最低温度 位置 1 + 值 2, 环境温度 2
     */
    public void analysisData(String strData) {
        // Offsets count bytes. Byte 0, the pack address, is never read, and the last field at
        // bytes 41 and 42 ends the 43-byte packet.
        iSOC = DataVolume.getInt(strData, 1, 1);
        iSOH = DataVolume.getInt(strData, 2, 1);
        // The short cast makes the 16-bit value signed: a raw 0xFFF6 (65526) becomes -10, which is
        // -100 mA at 10 mA per unit.
        iPackDL = (short) DataVolume.getInt(strData, 3, 2);
        iPackZY = DataVolume.getInt(strData, 5, 2);
        iXunHuanCS = DataVolume.getInt(strData, 7, 2);
        iZongYa = DataVolume.getInt(strData, 9, 2);
        // Cast to short for the same signed reading as the pack current.
        iDianLiu = (short) DataVolume.getInt(strData, 11, 2);
        iShengYuRL = DataVolume.getInt(strData, 13, 2);
        iManChongRL = DataVolume.getInt(strData, 15, 2);
        iSheJiRL = DataVolume.getInt(strData, 17, 2);
        iChongDianRL = DataVolume.getInt(strData, 19, 4);
        iFangDianRL = DataVolume.getInt(strData, 23, 4);
        iZuiGaoDianYaDizhi = DataVolume.getInt(strData, 27, 1);
        iZuiGaoDianYa = DataVolume.getInt(strData, 28, 2);
        iZuiDiDianYaDizhi = DataVolume.getInt(strData, 30, 1);
        iZuiDiDianYa = DataVolume.getInt(strData, 31, 2);
        iZuiGaoWenDuDizhi = DataVolume.getInt(strData, 33, 1);
        iZuiGaoWenDu = DataVolume.getInt(strData, 34, 2);
        iMosWenDu = DataVolume.getInt(strData, 36, 2);
        iZuiDiWenDuDizhi = DataVolume.getInt(strData, 38, 1);
        iZuiDiWenDu = DataVolume.getInt(strData, 39, 2);
        iHuanJingWenDu = DataVolume.getInt(strData, 41, 2);
    }
}
