// Stand-in for the IoT platform SDK's initialisation and signed-in session: where the platform is
// (here the cloud stand-in server, stubs/java/cloudstub) and the session that LoginBusiness obtained.
package com.aliyun.iot.aep.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PlatformSession {
    private static volatile String sHost;
    private static volatile String sIotToken;

    public static void init(String host) {
        sHost = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    public static boolean isInitialized() {
        return sHost != null;
    }

    public static String getIotToken() {
        return sIotToken;
    }

    public static void setIotToken(String iotToken) {
        sIotToken = iotToken;
    }

    /** POSTs the JSON body to the platform and returns its answer {code, message, data}. Blocking. */
    public static JSONObject post(String path, JSONObject body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(sHost + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            JSONObject r = JSON.parseObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
            if (r == null) {
                throw new IOException("empty answer, HTTP " + status);
            }
            return r;
        } finally {
            conn.disconnect();
        }
    }
}
