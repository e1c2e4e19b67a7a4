/*
 * Gson target for the inverter protocol list reply; data starts as an empty list, so a reply
 * without a data field yields no entries.
 */
package alterio.data;

import java.util.ArrayList;
import java.util.List;

/** 逆变器协议列表 (getnibianlistdata) */
public class NibianqidataInfo {
    public int code;
    public String msg;
    public List<DataBean> data = new ArrayList<>();

    public static class DataBean {
        public String dType;        // "CAN" / "RS485"
        public String number;       // 协议号 (hex)
        public String protocolName;
    }
}
