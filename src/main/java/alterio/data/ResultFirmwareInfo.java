/*
 * Gson target for firmware replies; getnewversion reads a null data as already up to date, and
 * only the inner DataBean is Serializable.
 */
package alterio.data;

import java.io.Serializable;

/** 固件信息 (getnewversion / getFirmwareInfoByValue) */
public class ResultFirmwareInfo {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {
        public String code;      // 7位固件码
        public String version1;  // 固件版本
        public String hardwareVersion;
        public long fileSize;    // 字节
        public String remarks;   // 更新内容
        public String url;
    }
}
