package com.smartIPandeInfo.data;

/** EventBus 消息: BLE 连接状态 (iCode 0: blParam true 已连接, false 已断开, strParam 提示) */
public class BLEMessageInfo {
    public int iCode;
    public boolean blParam;
    public String strParam;

    public BLEMessageInfo(int iCode, boolean blParam, String strParam) {
        this.iCode = iCode;
        this.blParam = blParam;
        this.strParam = strParam;
    }
}
