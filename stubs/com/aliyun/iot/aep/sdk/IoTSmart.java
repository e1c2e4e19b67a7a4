// Stand-in for the IoT SDK's region setting (not rebuilt): remembers the country and reports
// success when it switches to another one.
package com.aliyun.iot.aep.sdk;

public class IoTSmart {
    private static String isoCode;

    public static class Country {
        public String areaName, code, domainAbbreviation, isoCode, pinyin;
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean isSuccess);
    }

    public static synchronized void setCountry(Country country, ICountrySetCallBack callBack) {
        boolean changed = country.isoCode != null && !country.isoCode.equals(isoCode);
        isoCode = country.isoCode;
        callBack.onCountrySet(changed);
    }
}
