// Stand-in for the IoT platform SDK's sign-in (com.aliyun.iot.aep.sdk.login.LoginBusiness): trades the
// cloud's one-time auth code for a platform session at the cloud stand-in; answers on the main thread.
package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.PlatformSession;

public class LoginBusiness {

    public static void authCodeLogin(final String authCode, final ILoginCallback callback) {
        if (!PlatformSession.isInitialized()) {
            answer(callback, 1, "platform SDK not initialised");
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            answer(callback, 2, "empty auth code");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    JSONObject body = new JSONObject();
                    body.put("authCode", authCode);
                    JSONObject r = PlatformSession.post("/iot/login", body);
                    code = r.getIntValue("code");
                    msg = r.getString("message");
                    if (code == 0) {
                        PlatformSession.setIotToken(r.getJSONObject("data").getString("iotToken"));
                    }
                } catch (Exception e) {
                    code = -1;
                    msg = String.valueOf(e.getMessage());
                }
                answer(callback, code, msg);
            }
        }).start();
    }

    private static void answer(final ILoginCallback callback, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (code == 0) {
                    callback.onLoginSuccess();
                } else {
                    callback.onLoginFailed(code, msg);
                }
            }
        });
    }
}
