/*
 * Holds the lease query response: code, message, and a data block with the lease flag and the
 * start and end time strings.
 */
package ObreDex.data;

/** 设备租赁信息 (GetLease) */
public class LeaseBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public boolean isLeaseEnabled;
        public String leaseStartTime;
        public String leaseEndTime; // yyyy-MM-dd HH:mm:ss
    }
}
