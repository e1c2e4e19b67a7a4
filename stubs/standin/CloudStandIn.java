// Stand-in for the vendor's IoT cloud (a host that can't be had), in memory. It answers the cloud
// API paths that the app calls, per signed-in account: device bindings, nick names, order, share
// codes, online state, device properties, firmware upgrades (the battery stand-in, SimulatedBms,
// holds the version it runs), and it relays frames to the battery stand-ins. Pushes go out
// through the SDK's MobileChannel.
package standin;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps each account's binding list, each device's state and the share codes in memory, behind the
 * lock of one synchronized singleton, and answers every IoTRequest by its path with an
 * IoTResponse: 200 on success, or 400, 401, 403, 404 or 9201 otherwise. A new binding takes an
 * order one above the highest so far, and a listing sorts by that order. An upgrade runs on the
 * single background ticker, which adds 20% every 500 ms and, on reaching 100, writes the new
 * version into the SimulatedBms; if the device goes offline first, the upgrade stops in the
 * unfinished state and keeps its code. SendData service calls pass their frame to
 * SimulatedBms.request and return its replies. Pushes go out only when the account concerned is
 * the one signed in.
 */
public class CloudStandIn {
    public static final String DEMO_ACCOUNT = "demo@bms.test";
    /** Upgrade state property: 0 none, 1 upgrading, 2 not finished (the device dropped out). */
    public static final int OTA_NONE = 0, OTA_RUNNING = 1, OTA_UNFINISHED = 2;

    private static CloudStandIn instance;

    public static synchronized CloudStandIn get() {
        if (instance == null) instance = new CloudStandIn();
        return instance;
    }

    /** Back to the first state (tests). */
    public static synchronized void reset() {
        if (instance != null) instance.ticker.shutdownNow();
        instance = null;
    }

    private static class Binding {
        String iotId, nickName;
        int owned, order;
    }

    private static class Device {
        SimulatedBms bms;
        boolean online;
        long time = System.currentTimeMillis();
        String otaVersion = "", otaCode = "", otaDesc = "";
        int otaState, otaProgress;
        ScheduledFuture<?> otaTask;
    }

    private final Map<String, List<Binding>> accounts = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, String[]> shareCodes = new HashMap<>(); // qrKey → {account, iotId}
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();

    private CloudStandIn() {
        for (SimulatedBms bms : SimulatedBms.all()) {
            Device device = new Device();
            device.bms = bms;
            device.online = bms.provisioned;
            devices.put(bms.iotId, device);
            if ("BMS-SIM-01".equals(bms.name) || "BMS-SIM-01".equals(bms.deviceName)) bind(DEMO_ACCOUNT, bms.iotId, 1);
        }
    }

    public synchronized void bind(String account, String iotId, int owned) {
        List<Binding> mine = bindings(account);
        if (find(mine, iotId) != null) return;
        Binding binding = new Binding();
        binding.iotId = iotId;
        binding.nickName = SimulatedBms.find(iotId).name;
        binding.owned = owned;
        for (Binding b : mine) binding.order = Math.max(binding.order, b.order);
        binding.order++;
        mine.add(binding);
    }

    /** The battery joins or leaves the cloud (power, Wi-Fi); the cloud pushes the new status. */
    public synchronized void setOnline(String iotId, boolean online) {
        Device device = devices.get(iotId);
        device.online = online;
        device.time = System.currentTimeMillis();
        push(iotId, "/thing/status", obj("iotId", iotId, "status", obj("value", online ? 1 : 3, "time", device.time)));
    }

    public synchronized IoTResponse handle(String account, IoTRequest request) {
        if (account == null) return new IoTResponse(401, "request auth error.", null);
        Map<String, Object> p = request.getParams();
        List<Binding> mine = bindings(account);
        String iotId = (String) p.get("iotId");
        switch (request.getPath()) {
            case "/uc/listBindingByAccount": {
                List<Binding> sorted = new ArrayList<>(mine);
                sorted.sort((a, b) -> a.order - b.order);
                JSONArray list = new JSONArray();
                for (Binding b : sorted) {
                    SimulatedBms bms = SimulatedBms.find(b.iotId);
                    list.put(obj("iotId", b.iotId, "deviceName", bms.deviceName, "productKey", bms.productKey,
                            "nickName", b.nickName, "status", devices.get(b.iotId).online ? 1 : 3, "owned", b.owned));
                }
                return ok(obj("data", list, "total", list.length()));
            }
            case "/uc/setDeviceNickName": {
                Binding b = find(mine, iotId);
                if (b == null) return notBound();
                b.nickName = (String) p.get("nickName");
                return ok(null);
            }
            case "/uc/unbindAccountAndDev": {
                Binding b = find(mine, iotId);
                if (b == null) return notBound();
                if (b.owned == 1) { // 拥有者解绑：分享出去的也一并解除
                    for (List<Binding> other : accounts.values()) other.remove(find(other, iotId));
                    shareCodes.values().removeIf(share -> share[1].equals(iotId));
                }
                mine.remove(b);
                push(iotId, "/account/unbind", obj("iotId", iotId));
                return ok(null);
            }
            case "/uc/generateShareQrCode": {
                for (Object id : (List<?>) p.get("iotIdList")) {
                    Binding b = find(mine, (String) id);
                    if (b == null || b.owned != 1) return new IoTResponse(403, "only the owner can share a device", null);
                }
                String qrKey = "THING_SHARE" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
                for (Object id : (List<?>) p.get("iotIdList")) shareCodes.put(qrKey, new String[]{account, (String) id});
                return ok(obj("qrKey", qrKey));
            }
            case "/uc/scanBindByShareQrCode": {
                String[] share = shareCodes.get(p.get("qrKey"));
                if (share == null) return new IoTResponse(400, "invalid share code", null);
                bind(account, share[1], 0);
                push(share[1], account, "/account/bind", obj("iotId", share[1]));
                return ok(null);
            }
            case "/uc/sortDevices": {
                for (Object item : (List<?>) p.get("sortDeviceDTOList")) {
                    Map<?, ?> dto = (Map<?, ?>) item;
                    Binding b = find(mine, (String) dto.get("iotId"));
                    if (b != null) b.order = ((Number) dto.get("toOrder")).intValue();
                }
                return ok(null);
            }
            case "/awss/time/window/user/bind": {
                SimulatedBms bms = SimulatedBms.find((String) p.get("deviceName"));
                if (bms == null || !bms.provisioned || !bms.productKey.equals(p.get("productKey")))
                    return new IoTResponse(404, "device not found in the binding window", null);
                for (Map.Entry<String, List<Binding>> other : accounts.entrySet()) {
                    Binding b = find(other.getValue(), bms.iotId);
                    if (b != null && b.owned == 1 && !other.getKey().equals(account))
                        return new IoTResponse(403, "device is bound to another account", null);
                }
                bind(account, bms.iotId, 1);
                devices.get(bms.iotId).online = true;
                push(bms.iotId, account, "/account/bind", obj("iotId", bms.iotId));
                return ok(obj("iotId", bms.iotId));
            }
            case "/thing/info/get": {
                if (find(mine, iotId) == null) return notBound();
                SimulatedBms bms = SimulatedBms.find(iotId);
                Device d = devices.get(iotId);
                return ok(obj("iotId", iotId, "deviceName", bms.deviceName, "productKey", bms.productKey,
                        "firmwareVersion", bms.firmwareVersion, "status", d.online ? 1 : 3));
            }
            case "/thing/properties/get": {
                if (find(mine, iotId) == null) return notBound();
                Device d = devices.get(iotId);
                return ok(obj("otaState", obj("value", d.otaState, "time", d.time),
                        "otaCode", obj("value", d.otaCode, "time", d.time)));
            }
            case "/thing/service/invoke": {
                if (find(mine, iotId) == null) return notBound();
                SimulatedBms bms = SimulatedBms.find(iotId);
                if (!devices.get(iotId).online) return new IoTResponse(9201, "device is offline", null);
                Map<?, ?> args = (Map<?, ?>) p.get("args");
                if (!"SendData".equals(p.get("identifier")) || args == null)
                    return new IoTResponse(400, "unknown service: " + p.get("identifier"), null);
                return ok(obj("replies", new JSONArray(bms.request((String) args.get("data")))));
            }
            case "/living/ota/upgrade": {
                if (find(mine, iotId) == null) return notBound();
                Device d = devices.get(iotId);
                if (!d.online) return new IoTResponse(9201, "device is offline", null);
                if (d.otaState == OTA_RUNNING) return new IoTResponse(400, "an upgrade is running", null);
                d.otaState = OTA_RUNNING;
                d.otaVersion = (String) p.get("version");
                d.otaCode = (String) p.get("code");
                d.otaProgress = 0;
                d.otaDesc = "downloading";
                d.otaTask = ticker.scheduleAtFixedRate(() -> otaStep(d), 500, 500, TimeUnit.MILLISECONDS);
                return ok(null);
            }
            case "/living/ota/progress/get": {
                if (find(mine, iotId) == null) return notBound();
                Device d = devices.get(iotId);
                return ok(obj("iotId", iotId, "otaState", d.otaState, "progress", d.otaProgress, "desc", d.otaDesc,
                        "firmwareVersion", d.bms.firmwareVersion, "moduleName", p.get("moduleName")));
            }
            default:
                return new IoTResponse(404, "api not found: " + request.getPath(), null);
        }
    }

    // 升级进度：每步 20%，设备掉线则升级未完成，保留升级码
    private synchronized void otaStep(Device d) {
        if (!d.online) {
            d.otaState = OTA_UNFINISHED;
            d.otaDesc = "device offline";
        } else {
            d.otaProgress += 20;
            d.otaDesc = d.otaProgress < 60 ? "downloading" : d.otaProgress < 100 ? "installing" : "done";
            if (d.otaProgress < 100) return;
            d.bms.firmwareVersion = d.otaVersion;
            d.otaState = OTA_NONE;
            d.otaCode = "";
        }
        d.time = System.currentTimeMillis();
        d.otaTask.cancel(false);
    }

    /** Pushes to the signed-in account, when it holds the device. */
    private void push(String iotId, String topic, JSONObject payload) {
        push(iotId, LoginBusiness.currentAccount(), topic, payload);
    }

    private void push(String iotId, String account, String topic, JSONObject payload) {
        if (account == null || !account.equals(LoginBusiness.currentAccount())) return;
        if (topic.equals("/account/unbind") || find(bindings(account), iotId) != null)
            MobileChannel.getInstance().deliver(topic, payload.toString());
    }

    private List<Binding> bindings(String account) {
        List<Binding> mine = accounts.get(account);
        if (mine == null) accounts.put(account, mine = new ArrayList<>());
        return mine;
    }

    private static Binding find(List<Binding> list, String iotId) {
        for (Binding b : list) if (b.iotId.equalsIgnoreCase(iotId)) return b;
        return null;
    }

    private static IoTResponse ok(Object data) {
        return new IoTResponse(200, "success", data);
    }

    private static IoTResponse notBound() {
        return new IoTResponse(404, "device is not bound to this account", null);
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
