// Stand-in for the vendor's HTTP backend (the real one can't be had): a small HTTP server on
// 127.0.0.1 answering the app's calls (alterio.http.HttpHelperByUser) from the data file
// stubs/standin/vendor_server.json (or -Dvendor.data=<file>), from what clients send, and a
// battery's versions from the battery stand-in (SimulatedBms), which an upgrade changes.
// Replies: {"code":1,"msg":"ok","data":...}, or another code with a message when refused.
package standin;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VendorServer {
    private static HttpServer server;
    private static JsonObject data;
    private static final Map<String, String> authCodes = new HashMap<>();

    /** Starts once, on a free loopback port; points the app's base URL setting at it. */
    public static synchronized int start() {
        if (server == null) {
            try {
                String file = System.getProperty("vendor.data", "stubs/standin/vendor_server.json");
                data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("vendor server: " + e.getMessage(), e);
            }
            server.createContext("/", VendorServer::handle);
            server.start();
        }
        int port = server.getAddress().getPort();
        if (DemoApplication.getInstance() != null)
            DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_HTTP_BASE_URL", "http://127.0.0.1:" + port + "/");
        return port;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        authCodes.clear();
    }

    /** The loaded data (accounts, app version, firmware, leases, protocols, manuals). */
    public static synchronized JsonObject data() {
        return data;
    }

    public static synchronized String accountForAuthCode(String code) {
        return authCodes.get(code);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        JsonObject reply;
        synchronized (VendorServer.class) {
            reply = answer(ex.getRequestURI().getPath(), p);
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (reply != null) out.write(body);
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static JsonObject answer(String path, Map<String, String> p) {
        JsonObject accounts = data.getAsJsonObject("accounts");
        String account = p.getOrDefault("account", "").trim(), pwd = p.getOrDefault("password", "");
        switch (path) {
            case "/app/version":
                return ok(data.get("app"));
            case "/app/privacy":
                return ok(data.getAsJsonObject("privacy").get("en".equals(p.get("lang")) ? "en" : "cn"));
            case "/user/login":
                if (!accounts.has(account) || !accounts.get(account).getAsString().equals(pwd))
                    return refuse(1001, "account or password is wrong");
                String code = UUID.randomUUID().toString();
                authCodes.put(code, account);
                return ok(new com.google.gson.JsonPrimitive(code));
            case "/user/logout":
                authCodes.remove(p.getOrDefault("authCode", ""));
                return ok(JsonNull.INSTANCE);
            case "/user/register":
                if (account.isEmpty() || pwd.length() < 6) return refuse(1003, "account or password too short");
                if (accounts.has(account)) return refuse(1002, "account already exists");
                accounts.addProperty(account, pwd);
                return ok(JsonNull.INSTANCE);
            case "/user/resetPassword":
                if (!accounts.has(account)) return refuse(1004, "account not found");
                if (pwd.length() < 6) return refuse(1003, "password too short");
                accounts.addProperty(account, pwd);
                authCodes.values().removeIf(account::equals);
                return ok(JsonNull.INSTANCE);
            case "/device/manuals":
                return ok(data.get("manuals"));
            case "/device/lease":
                return ok(data.getAsJsonObject("leases").get(p.getOrDefault("deviceName", "")));
            case "/device/version": {
                // what the battery runs now
                SimulatedBms bms = SimulatedBms.find(p.getOrDefault("deviceName", ""));
                if (bms == null) return refuse(1006, "device not found");
                JsonObject dev = new JsonObject();
                dev.addProperty("deviceName", bms.deviceName);
                dev.addProperty("hardwareVersion", bms.hardwareVersion);
                dev.addProperty("softwareVersion", bms.firmwareVersion);
                dev.addProperty("internalSoftwareVersion", bms.firmwareVersion);
                dev.addProperty("thingType", "1");
                return ok(dev);
            }
            case "/inverter/protocols":
                return ok(data.get("inverterProtocols"));
            case "/firmware/latest": {
                // newest firmware for this hardware, only when newer than the device's software
                JsonObject best = null;
                for (JsonElement e : data.getAsJsonArray("firmware")) {
                    JsonObject f = e.getAsJsonObject();
                    if (f.get("hardwareVersion").getAsString().equals(p.get("hardwareVersion"))
                            && (best == null || f.get("version1").getAsString().compareTo(best.get("version1").getAsString()) > 0))
                        best = f;
                }
                boolean newer = best != null && best.get("version1").getAsString().compareTo(p.getOrDefault("softwareVersion", "")) > 0;
                return ok(newer ? best : JsonNull.INSTANCE);
            }
            case "/firmware/code":
                for (JsonElement e : data.getAsJsonArray("firmware"))
                    if (e.getAsJsonObject().get("code").getAsString().equals(p.get("code"))) return ok(e);
                return refuse(1005, "firmware code not found");
            default:
                return null;
        }
    }

    private static JsonObject ok(JsonElement payload) {
        JsonObject o = refuse(1, "ok");
        o.add("data", payload == null ? JsonNull.INSTANCE : payload);
        return o;
    }

    private static JsonObject refuse(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
