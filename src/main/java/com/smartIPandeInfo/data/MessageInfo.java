package com.smartIPandeInfo.data;

/**
 * EventBus 消息：iCode 1 = 设备列表有变化，重新获取
 */
public class MessageInfo {
    public int iCode;

    public MessageInfo(int iCode) {
        this.iCode = iCode;
    }
}
