/*
 * Holds the app version reply: a code, a message, and data with the version, a force flag, remarks
 * and a url.
 */
package ObreDex.data;

/** 服务器上的 App 版本 (checkVersion) */
public class ChackappversionBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String version;
        public boolean isForceUpdate;
        public String remarks;
        public String url;
    }
}
