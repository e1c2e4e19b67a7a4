/*
 * Parses a voltage-temperature reply: the pack voltage, the cell count, then every cell voltage
 * followed by every temperature.
 */
package ObreDex.data;

import java.util.ArrayList;

/** 电压温度数据 (0A02): pack 地址 1, pack 电压 2 (10mV), 电芯个数 N 1, N 个电芯电压 2 (mV), N 个温度 2 (0.1K, 0 = 无传感器) */
public class DianYaWenDuDataInfo {
    public String strMac;
    public int iDianXinGS, iPackZY;
    public ArrayList<Integer> dianyaList = new ArrayList<>();
    public ArrayList<Integer> wenduList = new ArrayList<>();

    public DianYaWenDuDataInfo(String strMac) {
        this.strMac = strMac;
    }

    public void analysisData(String strData) {
        iPackZY = DataVolume.getInt(strData, 1, 2);
        iDianXinGS = DataVolume.getInt(strData, 3, 1);
        dianyaList.clear();
        wenduList.clear();
        // Both lists are cleared first, so a new reply replaces the old values. Voltages start at
        // byte 4, and temperatures follow all N voltages: with N = 16, cell i's temperature is at
        // byte 36 + 2i.
        for (int i = 0; i < iDianXinGS; i++) {
            dianyaList.add(DataVolume.getInt(strData, 4 + i * 2, 2));
            wenduList.add(DataVolume.getInt(strData, 4 + (iDianXinGS + i) * 2, 2));
        }
    }
}
