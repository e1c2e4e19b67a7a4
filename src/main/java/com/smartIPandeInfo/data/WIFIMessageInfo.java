package com.smartIPandeInfo.data;

/**
 * EventBus 消息：云端（WiFi）设备推送
 * iCode 61440(0xF000) 在线状态：strIotID, iParam=status, lParam=时间戳
 * iCode 61952(0xF200) 设备解绑：strIotID, blParam=false
 * iCode 62976(0xF600) 属性回复：strIotID, iParam 1=升级中 2=升级未完成
 * iCode 63233(0xF701) 升级码：strIotID, strParam=固件码
 */
public class WIFIMessageInfo {
    public int iCode;
    public String strIotID;
    public int iParam;
    public long lParam;
    public boolean blParam;
    public String strParam;

    public WIFIMessageInfo(int iCode, String strIotID) {
        this.iCode = iCode;
        this.strIotID = strIotID;
    }
}
