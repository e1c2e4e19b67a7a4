/*
 * Gson target for the privacy policy reply; data is null when the reply has none.
 */
package alterio.data;

/** 隐私政策 (getinfo): content 为网址或 HTML */
public class Privacypolicybean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String name;
        public String content;
    }
}
