/*
 * Parses a product info reply into the pack address and five ASCII text fields read at fixed byte
 * offsets.
 */
package ObreDex.data;

/** 产品信息 (0A04): pack 地址 1, 硬件版本 20, 软件版本 20, BMS SN 20, PACK SN 30, 协议版本 10 (ASCII, 00 补齐) */
public class ChanPinDataInfo {
    public String strMac;
    public int iPackDZ;
    public String strYingjianBB = "", strRuanjianBB = "", strBMSSN = "", strPackSN = "", strPackXieYiBB = "";

    public ChanPinDataInfo(String strMac) {
        this.strMac = strMac;
    }

    public void analysisData(String strData) {
        iPackDZ = DataVolume.getInt(strData, 0, 1);
        strYingjianBB = getText(strData, 1, 20);
        strRuanjianBB = getText(strData, 21, 20);
        strBMSSN = getText(strData, 41, 20);
        strPackSN = getText(strData, 61, 30);
        strPackXieYiBB = getText(strData, 91, 10);
    }

    /**
     * Byte offsets are doubled to index the hex string, so offset 21 with length 20 reads
     * characters 42 to 82. trim also strips the 00 padding, because NUL sorts below space.
     */
    private static String getText(String strData, int iByte, int iLen) {
        return new String(DataVolume.hexStringToBytes(strData.substring(iByte * 2, (iByte + iLen) * 2))).trim();
    }
}
