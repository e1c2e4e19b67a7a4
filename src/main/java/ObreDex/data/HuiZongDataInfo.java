/*
 * Parses a system summary reply into public fields, one per value, each read at a fixed byte
 * offset.
 */
package ObreDex.data;

/** 系统汇总数据 (0A00) */
public class HuiZongDataInfo {
    public String strMac;
    public int iSOH, iSOC, iDianliu, iDianya, iXunHuanCS, iPackZongShu, iChongDianRL, iFangDianRL, iShengyuRL,
            iManChongRL, iSheJiRL, iZuiGaoDianYaPack, iZuiGaoDianYaDiZhi, iZuiGaoDianYa, iZuiDiDianYaPack,
            iZuiDiDianYaDiZhi, iZuiDiDianYa, iZuiGaoWenDuPack, iZuiGaoWenDuDiZhi, iZuiGaoWenDu, iZuiDiWenDuPack,
            iZuiDiWenDuDiZhi, iZuiDiWenDu;

    public HuiZongDataInfo(String strMac) {
        this.strMac = strMac;
    }

    /**
     * SOH 1, SOC 1, 电流 2 (10mA, 有符号), 电压 2 (10mV), 循环次数 2, pack 总数 1, 充电/放电容量 各 4,
     * 剩余/满充/设计容量 各 2 (10mAh), 然后 最高单体电压、最低单体电压 (mV)、最高温度、最低温度 (0.1K)
     * 各为 pack 1 + 位置 1 + 值 2, 共 39 字节
     */
    public void analysisData(String strData) {
        iSOH = DataVolume.getInt(strData, 0, 1);
        iSOC = DataVolume.getInt(strData, 1, 1);
        // Current is signed: the short cast turns FF9C into -100, which is -1.00 A at 10 mA per
        // unit.
        iDianliu = (short) DataVolume.getInt(strData, 2, 2);
        iDianya = DataVolume.getInt(strData, 4, 2);
        iXunHuanCS = DataVolume.getInt(strData, 6, 2);
        iPackZongShu = DataVolume.getInt(strData, 8, 1);
        // These 4-byte capacities rely on getInt parsing a long before it casts to int.
        iChongDianRL = DataVolume.getInt(strData, 9, 4);
        iFangDianRL = DataVolume.getInt(strData, 13, 4);
        iShengyuRL = DataVolume.getInt(strData, 17, 2);
        iManChongRL = DataVolume.getInt(strData, 19, 2);
        iSheJiRL = DataVolume.getInt(strData, 21, 2);
        // The extreme-value blocks repeat pack, position and a 2-byte value in 4-byte steps,
        // starting at bytes 23, 27, 31 and 35. The last one ends at byte 38, which makes 39 bytes
        // in all.
        iZuiGaoDianYaPack = DataVolume.getInt(strData, 23, 1);
        iZuiGaoDianYaDiZhi = DataVolume.getInt(strData, 24, 1);
        iZuiGaoDianYa = DataVolume.getInt(strData, 25, 2);
        iZuiDiDianYaPack = DataVolume.getInt(strData, 27, 1);
        iZuiDiDianYaDiZhi = DataVolume.getInt(strData, 28, 1);
        iZuiDiDianYa = DataVolume.getInt(strData, 29, 2);
        iZuiGaoWenDuPack = DataVolume.getInt(strData, 31, 1);
        iZuiGaoWenDuDiZhi = DataVolume.getInt(strData, 32, 1);
        iZuiGaoWenDu = DataVolume.getInt(strData, 33, 2);
        iZuiDiWenDuPack = DataVolume.getInt(strData, 35, 1);
        iZuiDiWenDuDiZhi = DataVolume.getInt(strData, 36, 1);
        iZuiDiWenDu = DataVolume.getInt(strData, 37, 2);
    }
}
