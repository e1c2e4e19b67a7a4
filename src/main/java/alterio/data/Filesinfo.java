/*
 * Holds the manual list response: code, message and a list of entries. Each entry has a name, a
 * creation time and a link, read through getters.
 */
package alterio.data;

import java.util.ArrayList;
import java.util.List;

/** 设备手册列表 (getdeviceshouce) */
public class Filesinfo {
    public int code;
    public String msg;
    /**
     * The list starts empty, so an instance made with new returns a non-null list from getData.
     */
    private ArrayList<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String createTime;
        private String url;

        public String getName() {
            return name;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUrl() {
            return url;
        }
    }
}
