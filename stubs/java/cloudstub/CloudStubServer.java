/*
 * Stands in for the CW cloud and the IoT platform behind it (neither can be had here): a small HTTP server on
 * loopback that keeps accounts, tokens, devices, shares, cloud storage states, products, alarms and device
 * properties in memory, seeded from stubs/cloud-seed.json (or the file named by -Dcloudstub.seed).
 * Every call is a POST of a JSON object; every answer is {"code":0,"message":"..","data":..}; an unknown or
 * revoked access token (header Authorization) answers HTTP 401 with code 401. Plain JDK + fastjson.
 * Like a billing service it answers every device's cloud storage as not bought (only a test's own call of
 * markCloudBought changes that), and like a licence server it refuses every device's licence (mobleLicense).
 */
package cloudstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class CloudStubServer {
    private static final Object LOCK = new Object();
    private static HttpServer server;

    private static final Map<String, JSONObject> accounts = new HashMap<>();
    private static final Map<String, String> wechat = new HashMap<>();
    private static final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private static final List<JSONObject> shares = new ArrayList<>();
    private static final Map<String, Integer> cloud = new HashMap<>();
    private static final List<JSONObject> alarms = new ArrayList<>();
    private static JSONArray products = new JSONArray();
    private static final Map<String, String> accessTokens = new HashMap<>();
    private static final Map<String, String> refreshTokens = new HashMap<>();
    private static final Map<String, String> authCodes = new HashMap<>();
    private static final Map<String, String> iotTokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("cloud stub listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts on 127.0.0.1:port with a freshly seeded state; does nothing when already running. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CloudStubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloudstub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Drops all changes and tokens: the state is read from the seed file again. */
    public static void reset() {
        String path = System.getProperty("cloudstub.seed", "stubs/cloud-seed.json");
        JSONObject seed;
        try {
            seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        synchronized (LOCK) {
            accounts.clear();
            wechat.clear();
            devices.clear();
            shares.clear();
            cloud.clear();
            alarms.clear();
            accessTokens.clear();
            refreshTokens.clear();
            authCodes.clear();
            iotTokens.clear();
            for (Object o : seed.getJSONArray("accounts")) {
                accounts.put(((JSONObject) o).getString("account"), (JSONObject) o);
            }
            for (Map.Entry<String, Object> e : seed.getJSONObject("wechat").entrySet()) {
                wechat.put(e.getKey(), (String) e.getValue());
            }
            products = seed.getJSONArray("products");
            for (Object o : seed.getJSONArray("devices")) {
                JSONObject d = (JSONObject) o;
                devices.put(d.getString("iotId"), d);
                String chStatus = d.getString("chStatus");
                for (int i = 1; i <= d.getIntValue("channels"); i++) {
                    JSONObject c = new JSONObject(true);
                    c.put("iotId", d.getString("iotId") + "_" + i);
                    c.put("parent", d.getString("iotId"));
                    c.put("productKey", d.getString("productKey"));
                    c.put("deviceName", d.getString("deviceName") + "_" + i);
                    c.put("nickName", d.getString("nickName") + "[CH" + i + "]");
                    c.put("status", chStatus != null && chStatus.length() >= i && chStatus.charAt(i - 1) == '1' ? 1 : 3);
                    c.put("nodeType", "IPC");
                    c.put("model", d.getString("model"));
                    c.put("timeZone", d.getIntValue("timeZone"));
                    c.put("caps", new JSONArray());
                    c.put("props", new JSONObject());
                    devices.put(c.getString("iotId"), c);
                }
            }
            for (Object o : seed.getJSONArray("shares")) {
                shares.add((JSONObject) o);
            }
            for (Object o : seed.getJSONArray("alarms")) {
                JSONObject a = (JSONObject) o;
                a.put("alarmTime", LocalDate.now().minusDays(a.getIntValue("day")).atTime(LocalTime.parse(a.getString("time")))
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                alarms.add(a);
            }
        }
    }

    /** Marks one device's (or NVR channel's) cloud storage bought; for the tests' own calls only. */
    public static void markCloudBought(String iotId) {
        synchronized (LOCK) {
            cloud.put(iotId, 1);
        }
    }

    /** Makes every token of the account invalid (its calls then get 401, its refresh token 100000010). */
    public static void revokeTokens(String account) {
        synchronized (LOCK) {
            for (Map<String, String> m : Arrays.asList(accessTokens, refreshTokens, authCodes, iotTokens)) {
                m.values().removeIf(account::equals);
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            if (path.startsWith("/pic/")) {
                out = png(path);
                type = "image/png";
            } else {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
                JSONObject resp;
                synchronized (LOCK) {
                    resp = route(path, body, ex.getRequestHeaders().getFirst("Authorization"),
                            "http://" + ex.getRequestHeaders().getFirst("Host"));
                }
                if (resp.getIntValue("code") == 401) {
                    status = 401;
                }
                out = resp.toJSONString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = answer(500, String.valueOf(e), null).toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject route(String path, JSONObject body, String token, String base) {
        switch (path) {
            case "/user/login": {
                JSONObject acc = accounts.get(body.getString("account"));
                if (acc == null || !acc.getString("password").equals(body.getString("password"))) {
                    return answer(100000003, "wrong account or password", null);
                }
                return ok(login(acc.getString("account"), null));
            }
            case "/user/refresh": {
                String refresh = body.getString("refreshToken");
                String acc = refresh == null ? null : refreshTokens.get(refresh);
                if (acc == null) {
                    return answer(100000010, "refresh token invalid or expired", null);
                }
                return ok(login(acc, refresh));
            }
            case "/user/wechat/login": {
                String acc = wechat.get(body.getString("code"));
                if (acc == null) {
                    return answer(100102008, "wechat account not bound", null);
                }
                if (acc.isEmpty()) { // known to WeChat, binding to a phone number not finished
                    JSONObject d = new JSONObject();
                    d.put("needBind", true);
                    d.put("wechatOpenId", "wx-" + body.getString("code"));
                    return ok(d);
                }
                return ok(login(acc, null));
            }
            case "/iot/login": {
                String acc = authCodes.remove(String.valueOf(body.getString("authCode")));
                if (acc == null) {
                    return answer(100000011, "auth code invalid", null);
                }
                String iotToken = "it-" + UUID.randomUUID();
                iotTokens.put(iotToken, acc);
                JSONObject d = new JSONObject();
                d.put("iotToken", iotToken);
                d.put("identityId", accounts.get(acc).getString("openId"));
                return ok(d);
            }
            case "/iot/properties/set": {
                String acc = iotTokens.get(String.valueOf(body.getString("iotToken")));
                if (acc == null) {
                    return answer(401, "not signed in to the platform", null);
                }
                JSONObject d = visible(acc, body.getString("iotId"));
                if (d == null) {
                    return answer(2001, "device not found", null);
                }
                if (d.getIntValue("status") != 1) {
                    return answer(2002, "device offline", null);
                }
                JSONObject items = body.getJSONObject("items");
                if (items == null || items.isEmpty()) {
                    return answer(2003, "no properties", null);
                }
                d.getJSONObject("props").putAll(items);
                return ok(null);
            }
            default:
                break;
        }
        String acc = token == null ? null : accessTokens.get(token);
        if (acc == null) {
            return answer(401, "token invalid or expired", null);
        }
        switch (path) {
            case "/device/list": {
                JSONArray list = new JSONArray();
                for (JSONObject d : devices.values()) {
                    if (!d.containsKey("parent") && (acc.equals(d.getString("owner")) || share(d, acc, "accepted") != null)) {
                        list.add(record(d, acc));
                    }
                }
                return ok(list);
            }
            case "/device/nickname": {
                JSONObject d = visible(acc, body.getString("iotId"));
                String name = body.getString("nickName");
                if (d == null) {
                    return answer(2001, "device not found", null);
                }
                if (name == null || name.trim().isEmpty() || name.length() > 40) {
                    return answer(2004, "invalid nick name", null);
                }
                d.put("nickName", name);
                for (int i = 1; i <= d.getIntValue("channels"); i++) {
                    devices.get(d.getString("iotId") + "_" + i).put("nickName", name + "[CH" + i + "]");
                }
                return ok(null);
            }
            case "/device/unbind": {
                JSONObject d = visible(acc, body.getString("iotId"));
                if (d == null || d.containsKey("parent")) {
                    return answer(2001, "device not found", null);
                }
                if (acc.equals(d.getString("owner"))) {
                    d.put("owner", "");
                    shares.removeIf(s -> s.getString("iotId").equals(d.getString("iotId")));
                } else {
                    shares.remove(share(d, acc, "accepted"));
                }
                return ok(null);
            }
            case "/share/pending": {
                JSONArray list = new JSONArray();
                for (JSONObject s : shares) {
                    JSONObject d = devices.get(s.getString("iotId"));
                    if (acc.equals(s.getString("to")) && "pending".equals(s.getString("state")) && d != null) {
                        JSONObject p = new JSONObject();
                        p.put("shareId", s.getString("shareId"));
                        list.add(p);
                    }
                }
                return ok(list);
            }
            case "/share/accept": {
                for (JSONObject s : shares) {
                    if (s.getString("shareId").equals(body.getString("shareId")) && acc.equals(s.getString("to"))
                            && "pending".equals(s.getString("state"))) {
                        s.put("state", "accepted");
                        return ok(null);
                    }
                }
                return answer(2101, "share not found", null);
            }
            case "/product/list":
                return ok(products);
            case "/cloud/info": {
                JSONObject d = visible(acc, body.getString("iotId"));
                if (d == null) {
                    return answer(2001, "device not found", null);
                }
                JSONObject info = new JSONObject();
                info.put("iotId", d.getString("iotId"));
                info.put("cloudStatus", cloud.containsKey(d.getString("iotId")) ? cloud.get(d.getString("iotId")) : 0);
                return ok(info);
            }
            case "/alarm/list": {
                JSONObject d = visible(acc, body.getString("iotId"));
                if (d == null) {
                    return answer(2001, "device not found", null);
                }
                JSONArray list = new JSONArray();
                for (JSONObject a : alarms) {
                    if (a.getString("iotId").equals(d.getString("iotId"))) {
                        JSONObject item = new JSONObject();
                        for (String k : new String[]{"eventId", "iotId", "alarmTime", "alarmType", "title", "body"}) {
                            item.put(k, a.get(k));
                        }
                        item.put("ch", a.containsKey("ch") ? a.getIntValue("ch") : -1);
                        String pic = a.getString("pic");
                        item.put("picUrl", pic == null || pic.isEmpty() ? "" : base + pic);
                        item.put("thumbUrl", item.getString("picUrl"));
                        list.add(item);
                    }
                }
                list.sort((x, y) -> Long.compare(((JSONObject) y).getLongValue("alarmTime"), ((JSONObject) x).getLongValue("alarmTime")));
                return ok(list);
            }
            default:
                return answer(404, "no such call: " + path, null);
        }
    }

    private static JSONObject login(String acc, String refreshToken) {
        JSONObject d = new JSONObject(true);
        String access = "at-" + UUID.randomUUID();
        accessTokens.put(access, acc);
        if (refreshToken == null) {
            refreshToken = "rt-" + UUID.randomUUID();
            refreshTokens.put(refreshToken, acc);
        }
        String authCode = "ac-" + UUID.randomUUID();
        authCodes.put(authCode, acc);
        d.put("accessToken", access);
        d.put("refreshToken", refreshToken);
        d.put("authCode", authCode);
        d.put("openId", accounts.get(acc).getString("openId"));
        d.put("expiresIn", 7200);
        d.put("expiration", System.currentTimeMillis() + 7200 * 1000L);
        return d;
    }

    /** The device (or NVR channel) if the account owns it or has accepted a share of it. */
    private static JSONObject visible(String acc, String iotId) {
        JSONObject d = iotId == null ? null : devices.get(iotId);
        if (d == null) {
            return null;
        }
        JSONObject top = d.containsKey("parent") ? devices.get(d.getString("parent")) : d;
        return acc.equals(top.getString("owner")) || share(top, acc, "accepted") != null ? d : null;
    }

    private static JSONObject share(JSONObject d, String acc, String state) {
        for (JSONObject s : shares) {
            if (s.getString("iotId").equals(d.getString("iotId")) && acc.equals(s.getString("to"))
                    && state.equals(s.getString("state"))) {
                return s;
            }
        }
        return null;
    }

    /** What the device list tells about a device: its stored fields, owned or not, and its channels. */
    private static JSONObject record(JSONObject d, String acc) {
        JSONObject r = (JSONObject) d.clone();
        boolean owned = acc.equals(d.getString("owner"));
        r.remove("owner");
        r.remove("channels");
        r.put("owned", owned);
        r.put("mobleLicense", false);
        JSONArray caps = new JSONArray(new ArrayList<>(d.getJSONArray("caps")));
        if (!owned) {
            caps.remove("Settings"); // a share grants viewing only
        }
        r.put("caps", caps);
        r.put("props", new JSONObject(new HashMap<>(d.getJSONObject("props"))));
        JSONArray subs = new JSONArray();
        for (int i = 1; i <= d.getIntValue("channels"); i++) {
            JSONObject c = (JSONObject) devices.get(d.getString("iotId") + "_" + i).clone();
            c.remove("parent");
            c.put("owned", owned);
            c.put("mobleLicense", false);
            subs.add(c);
        }
        r.put("subDevices", subs);
        return r;
    }

    private static JSONObject ok(Object data) {
        return answer(0, "success", data);
    }

    private static JSONObject answer(int code, String message, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("message", message);
        r.put("data", data);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** A small snapshot picture (PNG, 160x90) in a colour taken from its name. */
    private static byte[] png(String name) throws IOException {
        int w = 160, h = 90, rgb = name.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int shade = (y * 2 < h) ? 0 : 40;
                    z.write(((rgb >> 16) & 0xff) / 2 + shade);
                    z.write(((rgb >> 8) & 0xff) / 2 + shade);
                    z.write((rgb & 0xff) / 2 + shade);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "IDAT", raw.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
