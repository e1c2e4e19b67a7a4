package com.aliyun.iot.ilop.demo.page.bean;

/**
 * 云端绑定的设备（/uc/listBindingByAccount 的 data[]，fastjson 解析）
 */
public class CKDeviceInfoBean {
    private String iotId;
    private String deviceName;
    private String nickName;
    private String productKey;
    private int status;     // 1 在线
    private int owned;      // 1 拥有者，0 分享得到
    private int iNowPosition;                   // 列表中的排序位置，从 1 开始
    private long lLastUpdateStatusTimeStamp;    // 上次更新在线状态的时间戳

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOwned() {
        return owned;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public int getiNowPosition() {
        return iNowPosition;
    }

    public void setiNowPosition(int iNowPosition) {
        this.iNowPosition = iNowPosition;
    }

    public long getlLastUpdateStatusTimeStamp() {
        return lLastUpdateStatusTimeStamp;
    }

    public void setlLastUpdateStatusTimeStamp(long lLastUpdateStatusTimeStamp) {
        this.lLastUpdateStatusTimeStamp = lLastUpdateStatusTimeStamp;
    }
}
