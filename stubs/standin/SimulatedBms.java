/*
 * Stand-in for the battery device (the BMS hardware), which can't be had here. Not the real device:
 * each simulated battery keeps its own state (registers 0000..004A and F101..F107, clock, storage
 * settings, inverter protocols, lease, info strings, cells, status bits, history records, its hardware
 * and firmware versions, which the cloud and vendor server stand-ins read and an upgrade changes) and
 * answers the app's frames (layout in ObreDex.data.CreateCtrDataHelper) from that state; writes
 * change the state, so the next read shows them. The BluetoothKit stand-in and the cloud stand-in
 * reach it through request().
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Takes a hex frame laid out as 7E, address, function, command, a two-byte length, the data, a
 * two-byte sum of every byte from the address to the end of the data, then 0D; a bad start, end,
 * length or sum gets no reply. Function 03 reads and 06 writes; an unknown command or malformed
 * data gets an error frame whose function has its top bit set and whose data is 01, and reading
 * command 000B sends one frame per history record. For command 0000, only registers 0000..004A and
 * calibration F101..F107 are accepted, and a write starting at F000 restores the default registers
 * while one starting at F001 clears the history. All state lives in memory per instance and is
 * shared by Bluetooth and cloud callers under the instance lock; reset() drops the list, so the
 * next all() builds fresh batteries.
 */
public class SimulatedBms {
    /** The stand-in Wi-Fi network the batteries can join. */
    public static final String WIFI_SSID = "BMS-Lab", WIFI_PASSWORD = "lab12345";
    private static List<SimulatedBms> list;

    public final String name, mac, deviceName, iotId, productKey = "a1ObreDexWiFi";
    /** Firmware version a battery runs before its first upgrade. */
    public static final String FIRST_FIRMWARE = "S1.1.0";
    public final String hardwareVersion = "H1.0";
    /** The firmware it runs now. */
    public volatile String firmwareVersion = FIRST_FIRMWARE;
    /** In Bluetooth range. */
    public volatile boolean inRange = true;
    /** Joined the Wi-Fi network and the cloud. */
    public volatile boolean provisioned;

    private static final int[] DEFAULT_REGISTERS = {
            16, 10000, 9800, 10000, 1, 500, 16, 4, 16, 100, 0, 0, 3600, 30, 40, 60,
            1, 10, 5760, 5680, 5600, 1, 10, 4000, 4200, 4400, 1, 10, 3650, 3600, 3500,
            1, 10, 2500, 2700, 2900, 1, 10, 110, 100, 90, 1, 10, 210, 200, 190, 300, 5, 400, 3,
            1, 3380, 3330, 3280, 3380, 3330, 3280, 1, 2730, 2780, 2830, 2630, 2680, 2730,
            1, 3630, 3530, 3430, 1, 3330, 3230, 3130, 2530, 2580, 2630};
    private final int[] registers = DEFAULT_REGISTERS.clone();
    private final int[] calibration = {0, 100, 0, 100, 100, 100, 100};
    private final int[] cellMv = {3312, 3308, 3315, 3301, 3310, 3306, 3318, 3309,
            3304, 3311, 3296, 3307, 3313, 3305, 3310, 3302};
    private final int[] tempK = {2981, 2990, 3003, 2986}; // 0.1 K
    private int current = -1250, soc = 75, soh = 98, cycles = 12; // current in 10 mA
    private int designCap = 10000, fullCap = 9800, chargedCap = 1234567, dischargedCap = 1198000; // 10 mAh
    private int mosK = 3012, ambientK = 2975;
    private int protect1, protect2, fault, alarm1 = 0x80, alarm2, auth, indicator = 0x06, control = 0x07, balance = 0x0004;
    private long clockOffset;
    private int storageInterval = 10;
    private String storageStart = "180101000000", storageEnd = "630C1F173B00";
    private final int[] canSupported = {0, 1, 2, 7}, rsSupported = {0, 1, 5};
    private int canProtocol = 1, rsProtocol = 0;
    private boolean leased = true;
    private final long leaseStart = System.currentTimeMillis() - 335L * 86400000, leaseEnd = System.currentTimeMillis() + 30L * 86400000;
    private final HashMap<String, String> texts = new HashMap<>();
    private final List<String> history = new ArrayList<>();

    private SimulatedBms(String name, String mac, String iotId, boolean provisioned) {
        this.name = name;
        this.deviceName = name;
        this.mac = mac;
        this.iotId = iotId;
        this.provisioned = provisioned;
        texts.put("0001", hex("MCU-SIM"));
        texts.put("0002", hex(provisioned ? WIFI_SSID : ""));
        texts.put("0003", hex(hardwareVersion));
        texts.put("0004", hex(name));
        texts.put("0005", hex("PACK-48V100AH"));
        for (int i = 3; i > 0; i--) addHistory(System.currentTimeMillis() - i * 3600000L);
    }

    /** Every simulated battery: BMS-SIM-01 bound and online in the cloud, BMS-SIM-02 not yet provisioned. */
    public static synchronized List<SimulatedBms> all() {
        if (list == null) {
            list = new ArrayList<>();
            list.add(new SimulatedBms("BMS-SIM-01", "A4:C1:38:00:00:01", "sim-iot-0001", true));
            list.add(new SimulatedBms("BMS-SIM-02", "A4:C1:38:00:00:02", "sim-iot-0002", false));
        }
        return list;
    }

    /** Fresh batteries (for tests). */
    public static synchronized void reset() {
        list = null;
    }

    public static SimulatedBms find(String id) {
        for (SimulatedBms bms : all()) {
            if (bms.mac.equalsIgnoreCase(id) || bms.iotId.equals(id) || bms.deviceName.equals(id)) return bms;
        }
        return null;
    }

    /** One request frame in, the reply frames out; a broken frame gets no reply. */
    public synchronized List<String> request(String frameHex) {
        List<String> replies = new ArrayList<>();
        String f = frameHex.toUpperCase();
        if (f.length() < 22 || !f.startsWith("7E") || !f.endsWith("0D")) return replies;
        int len = Integer.parseInt(f.substring(12, 16), 16);
        if (f.length() != 22 + len * 2 || !sum(f.substring(2, 16 + len * 2)).equals(f.substring(16 + len * 2, 20 + len * 2))) return replies;
        String address = f.substring(2, 6), function = f.substring(6, 8), cmd = f.substring(8, 12), data = f.substring(16, 16 + len * 2);
        if (cmd.equals("000B") && function.equals("03")) {
            for (String record : history) replies.add(frame(address, function, cmd, String.format("%04X", history.size()) + record));
            if (history.isEmpty()) replies.add(frame(address, function, cmd, "0000"));
            return replies;
        }
        String answer = null;
        try {
            answer = function.equals("06") ? write(cmd, data) : function.equals("03") ? read(cmd, data) : null;
        } catch (RuntimeException e) {
            // malformed data: error reply
        }
        replies.add(answer == null ? frame(address, String.format("%02X", Integer.parseInt(function, 16) | 0x80), cmd, "01")
                : frame(address, function, cmd, answer));
        return replies;
    }

    /** Its BLE module offers the service ff00 (false: a module that answers without it). */
    public volatile boolean gattService = true;

    /** BLE advertisement: complete local name, then manufacturer data (id 0xFFFF) "version,SN". */
    public byte[] advertisement() {
        byte[] n = name.getBytes(), m = (firmwareVersion.substring(1) + ",BMS" + mac.replace(":", "")).getBytes();
        byte[] ad = new byte[n.length + m.length + 6];
        ad[0] = (byte) (n.length + 1);
        ad[1] = 0x09;
        System.arraycopy(n, 0, ad, 2, n.length);
        ad[n.length + 2] = (byte) (m.length + 3);
        ad[n.length + 3] = ad[n.length + 4] = ad[n.length + 5] = (byte) 0xFF;
        System.arraycopy(m, 0, ad, n.length + 6, m.length);
        return ad;
    }

    /** {"cmd":"WiFi_Config","params":{"ssid":..,"pwd":..}} over BLE: the reply with DN, then, when it can
     * join the stand-in network, CONN_WIFI_OK and CONN_CLOUD_OK. */
    public synchronized List<String> wifiConfig(String json) {
        List<String> notes = new ArrayList<>();
        try {
            org.json.JSONObject params = new org.json.JSONObject(json).getJSONObject("params");
            notes.add("{\"cmd\":\"WiFi_Config\",\"reply\":\"OK\",\"DN\":\"" + deviceName + "\"}");
            if (WIFI_SSID.equals(params.getString("ssid")) && WIFI_PASSWORD.equals(params.getString("pwd"))) {
                texts.put("0002", hex(WIFI_SSID));
                notes.add("{\"report\":\"CONN_WIFI_OK\"}");
                provisioned = true;
                notes.add("{\"report\":\"CONN_CLOUD_OK\"}");
            }
        } catch (org.json.JSONException e) {
            notes.add("{\"cmd\":\"WiFi_Config\",\"reply\":\"ERROR\"}");
        }
        return notes;
    }

    private String read(String cmd, String data) {
        switch (cmd) {
            case "0000":
                int start = Integer.parseInt(data.substring(0, 4), 16), count = Integer.parseInt(data.substring(4, 8), 16);
                StringBuilder sb = new StringBuilder(data.substring(0, 8));
                for (int a = start; a < start + count; a++) {
                    if (a <= 0x4A) sb.append(w(registers[a]));
                    else if (a >= 0xF101 && a <= 0xF107) sb.append(w(calibration[a - 0xF101]));
                    else return null;
                }
                return sb.toString();
            case "0001": case "0002": case "0003": case "0005":
                return text(cmd);
            case "0004":
                return "01" + text(cmd);
            case "0007":
                return time(System.currentTimeMillis() + clockOffset);
            case "0008":
                return b(storageInterval);
            case "0009":
                return storageStart;
            case "000A":
                return storageEnd;
            case "000C":
                StringBuilder lists = new StringBuilder(b(canSupported.length));
                for (int p : canSupported) lists.append(w(p));
                lists.append(b(rsSupported.length));
                for (int p : rsSupported) lists.append(w(p));
                return lists.toString();
            case "000D":
                return w(canProtocol) + w(rsProtocol);
            case "000E":
                return time(leaseStart) + time(leaseEnd);
            case "000F":
                return leased ? "01" : "00";
            case "0A00":
                return b(soh) + b(soc) + w(current) + w(packVoltage()) + w(cycles) + b(1) + dw(chargedCap) + dw(dischargedCap)
                        + w(fullCap * soc / 100) + w(fullCap) + w(designCap)
                        + "01" + extreme(cellMv, true) + "01" + extreme(cellMv, false)
                        + "01" + extreme(tempK, true) + "01" + extreme(tempK, false);
            case "0A01":
                return "01" + b(soc) + b(soh) + w(current) + w(packVoltage()) + w(cycles) + w(packVoltage()) + w(current)
                        + w(fullCap * soc / 100) + w(fullCap) + w(designCap) + dw(chargedCap) + dw(dischargedCap)
                        + extreme(cellMv, true) + extreme(cellMv, false) + extreme(tempK, true) + w(mosK)
                        + extreme(tempK, false) + w(ambientK);
            case "0A02":
                StringBuilder cells = new StringBuilder("01" + w(packVoltage()) + b(cellMv.length));
                for (int mv : cellMv) cells.append(w(mv));
                for (int i = 0; i < cellMv.length; i++) cells.append(w(i < tempK.length ? tempK[i] : 0));
                return cells.toString();
            case "0A03":
                return b(protect1) + b(protect2) + b(fault) + b(alarm1) + b(alarm2) + b(indicator) + b(control) + b(auth)
                        + String.format("%08X", balance) + "00";
            case "0A04":
                return "01" + ascii(hardwareVersion, 20) + ascii(firmwareVersion, 20) + ascii("BMS" + mac.replace(":", ""), 20)
                        + ascii("PACK-" + name, 30) + ascii("V1.0", 10);
            case "1A00":
                return "00";
            default:
                return null;
        }
    }

    private String write(String cmd, String data) {
        switch (cmd) {
            case "0000":
                int start = Integer.parseInt(data.substring(0, 4), 16), count = Integer.parseInt(data.substring(4, 8), 16);
                if (start == 0xF000) {
                    System.arraycopy(DEFAULT_REGISTERS, 0, registers, 0, registers.length);
                } else if (start == 0xF001) {
                    history.clear();
                } else {
                    for (int i = 0; i < count; i++) {
                        int a = start + i, v = Integer.parseInt(data.substring(8 + i * 4, 12 + i * 4), 16);
                        if (a <= 0x4A) registers[a] = v;
                        else if (a >= 0xF101 && a <= 0xF107) calibration[a - 0xF101] = v;
                        else return null;
                    }
                }
                return data.substring(0, 8);
            case "0002": case "0004": case "0005":
                texts.put(cmd, data.substring(2, 2 + Integer.parseInt(data.substring(0, 2), 16) * 2));
                return "";
            case "0007":
                clockOffset = parseTime(data) - System.currentTimeMillis();
                return "";
            case "0008":
                storageInterval = Integer.parseInt(data.substring(0, 2), 16);
                return "";
            case "0009":
                storageStart = data.substring(0, 12);
                return "";
            case "000A":
                storageEnd = data.substring(0, 12);
                return "";
            case "000D":
                canProtocol = Integer.parseInt(data.substring(0, 4), 16);
                rsProtocol = Integer.parseInt(data.substring(4, 8), 16);
                return "";
            case "0804": // 关机休眠
                indicator |= 0x40;
                return "";
            case "0805": // 测试模式
                control |= 0x80;
                return "";
            case "0806": // 配网模式
                return "";
            default:
                return null;
        }
    }

    private void addHistory(long when) {
        StringBuilder r = new StringBuilder(w(history.size()) + time(when) + b(cellMv.length));
        for (int mv : cellMv) r.append(w(mv));
        r.append(b(tempK.length));
        for (int k : tempK) r.append(w(k));
        r.append(w(current)).append(w(packVoltage())).append(w(fullCap * soc / 100)).append(w(fullCap))
                .append(b(protect1)).append(b(protect2)).append(b(fault)).append(b(alarm1)).append(b(alarm2))
                .append(b(indicator)).append(b(cycles));
        history.add(r.toString());
    }

    private int packVoltage() { // 10 mV
        int sum = 0;
        for (int mv : cellMv) sum += mv;
        return sum / 10;
    }

    /** Place (1-based) and value of the highest or lowest reading; 0 means no sensor. */
    private static String extreme(int[] values, boolean highest) {
        int at = -1;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0 && (at < 0 || (highest ? values[i] > values[at] : values[i] < values[at]))) at = i;
        }
        return b(at + 1) + w(values[at]);
    }

    private String text(String cmd) {
        String t = texts.get(cmd);
        return b(t.length() / 2) + t;
    }

    private static String frame(String address, String function, String cmd, String data) {
        String body = address + function + cmd + w(data.length() / 2) + data;
        return "7E" + body + sum(body) + "0D";
    }

    private static String sum(String body) {
        int s = 0;
        for (int i = 0; i + 2 <= body.length(); i += 2) s += Integer.parseInt(body.substring(i, i + 2), 16);
        return w(s & 0xFFFF);
    }

    private static String time(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return b(c.get(Calendar.YEAR) - 2000) + b(c.get(Calendar.MONTH) + 1) + b(c.get(Calendar.DAY_OF_MONTH))
                + b(c.get(Calendar.HOUR_OF_DAY)) + b(c.get(Calendar.MINUTE)) + b(c.get(Calendar.SECOND));
    }

    private static long parseTime(String hex) {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) v[i] = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(v[0] + 2000, v[1] - 1, v[2], v[3], v[4], v[5]);
        return c.getTimeInMillis();
    }

    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte x : s.getBytes()) sb.append(b(x & 0xFF));
        return sb.toString();
    }

    private static String ascii(String s, int size) {
        char[] pad = new char[(size - s.length()) * 2];
        Arrays.fill(pad, '0');
        return hex(s) + new String(pad);
    }

    private static String b(int v) {
        return String.format("%02X", v & 0xFF);
    }

    private static String w(int v) {
        return String.format("%04X", v & 0xFFFF);
    }

    private static String dw(int v) {
        return String.format("%08X", v);
    }
}
