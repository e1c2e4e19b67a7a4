/*
 * Takes name, address and device from a scan result and reads version and SN from the advertising
 * bytes. If several manufacturer records qualify, the last one wins; without one, both stay empty.
 */
package alterio.network;

import android.bluetooth.BluetoothDevice;

import com.inuker.bluetooth.library.search.SearchResult;

import java.nio.charset.StandardCharsets;

/**
 * 扫描到的蓝牙设备：名称、MAC、版本号、SN。
 * 版本号和SN在广播的厂商数据里（类型0xFF，2字节厂商ID之后是"版本号,SN"）
 */
public class DiscoverBLEDevInfo {
    private final String strName;
    private final String strMac;
    private String strVer = "";
    private String netsninfo = "";
    private final BluetoothDevice bluetoothDevice;

    public DiscoverBLEDevInfo(SearchResult result) {
        strName = result.getName();
        strMac = result.getAddress();
        bluetoothDevice = result.device;
        byte[] rec = result.scanRecord;
        // Each record is a length byte followed by that many bytes, so the next record starts len
        // + 1 further on. A zero length, or one above 127 that reads as negative, ends the walk.
        for (int i = 0; rec != null && i + 1 < rec.length && rec[i] > 0; i += (rec[i] & 0xFF) + 1) {
            int len = rec[i] & 0xFF;
            if ((rec[i + 1] & 0xFF) == 0xFF && len > 3 && i + len < rec.length) {
                // Text starts after the length, type and two ID bytes and spans len - 3 bytes.
                // Record 0A FF id id followed by "1.2,SN1" gives strVer "1.2" and netsninfo "SN1".
                String[] info = new String(rec, i + 4, len - 3, StandardCharsets.US_ASCII).split(",");
                strVer = info[0];
                netsninfo = info.length > 1 ? info[1] : "";
            }
        }
    }

    public String getStrName() {
        return strName;
    }

    public String getStrMac() {
        return strMac;
    }

    public String getStrVer() {
        return strVer;
    }

    public String getNetsninfo() {
        return netsninfo;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
