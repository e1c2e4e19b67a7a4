/*
 * Holds the device version query response: code, message, and the device name, hardware, software
 * and internal software versions and thing type, all as strings.
 */
package ObreDex.data;

/** 设备软硬件版本 (getBMSPACKInfoByDeviceName) */
public class ResultDeviceVerInfo {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String deviceName;
        public String hardwareVersion;
        public String softwareVersion;
        public String internalSoftwareVersion;
        public String thingType;
    }
}
