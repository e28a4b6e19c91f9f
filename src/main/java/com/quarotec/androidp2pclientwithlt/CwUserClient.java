/*
 * Talks to the CW cloud over OkHttp and turns its answers into CwResponse subclasses. Every
 * request builds a JSON body and goes through call, which sends it asynchronously. call hands a
 * Result either the parsed response, or null with a code and message, on an OkHttp thread. That
 * Result then updates shared state (saved login, DeviceManager, EventBus) or passes the outcome to
 * answer, which posts it to the main thread. Login answers go through finishLogin, which saves the
 * tokens that getToken attaches to every later call.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.quarotec.androidp2pclientwithlt.adapters.AlarmListAdapter;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The CW cloud account: login, tokens, the device list and the calls on devices. Each call POSTs a JSON
 * object to R.string.cloud_server_url + path, with the access token in the Authorization header, and the
 * cloud answers {"code":0,"message":"..","data":..}. Listeners are called on the main thread; code -1 is a
 * network error, 401 a refused token.
 */
public class CwUserClient {
    private static final String TAG = "CwUserClient";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static CwUserClient sInstance;

    /**
     * One shared client for all calls, so connections and threads are reused. A call gives up
     * after 10 s connecting or 15 s between reads, and then ends as a -1 failure.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized CwUserClient getInstance() {
        if (sInstance == null) {
            sInstance = new CwUserClient();
        }
        return sInstance;
    }

    /**
     * Receives the end of a request: onSuccess with the parsed response, or onFail with the code
     * (-1 network, 401 token refused, otherwise the cloud's own code).
     */
    public interface SubscriberListener {
        void onSuccess(CwResponse response);

        void onFail(int code, String msg);
    }

    /* the end of a call, on an OkHttp thread: response null on failure; json is the answer's text */
    interface Result {
        void done(CwResponse response, int code, String msg, String json);
    }

    /**
     * The fields every answer has; call treats code 0 as success and any other code as failure.
     */
    public static class CwResponse {
        public int code;
        public String message;
    }

    /**
     * Its data carries the tokens that finishLogin saves. wechatLogin reads a missing or empty
     * accessToken as an account whose binding is unfinished.
     */
    public static class CwLoginResponse extends CwResponse {
        public LoginData data;

        public static class LoginData {
            public String accessToken;
            public String refreshToken;
            public String authCode;
            public String openId;
            /* seconds */
            public int expiresIn;
            /* ms since 1970 */
            public long expiration;
        }
    }

    /* a WeChat account whose binding to a phone number is not finished */
    public static class CwWechatBindPreResponse extends CwResponse {
        public BindPreData data;

        public static class BindPreData {
            public boolean needBind;
            public String wechatOpenId;
        }
    }

    /* the products whose devices can buy cloud storage */
    public static class OwnerAllProductResponse extends CwResponse {
        public List<Product> data;

        public static class Product {
            private String productKey;

            public String getProductKey() {
                return productKey;
            }

            public void setProductKey(String productKey) {
                this.productKey = productKey;
            }
        }
    }

    /* the push of a device's active call while the app runs */
    public static class OwnerActiveCallResponse {
        private String iotId;

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }
    }

    /* the notification of an active call that came while the app was off: "<name>接收到主动呼叫..." */
    public static class OwnerActiveCallOffLineResponse {
        private String content;
        private Ext ext;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Ext getExt() {
            return ext;
        }

        public void setExt(Ext ext) {
            this.ext = ext;
        }

        public static class Ext {
            private String iotId;

            public String getIotId() {
                return iotId;
            }

            public void setIotId(String iotId) {
                this.iotId = iotId;
            }
        }
    }

    /**
     * Each element becomes a Device in DeviceManager.setDevicesFromServer; NVR entries carry their
     * channels in subDevices.
     */
    public static class DeviceListResponse extends CwResponse {
        public List<DeviceManager.DeviceServerInfo> data;
    }

    /**
     * Only shareId is read; AutoAddSharingDevices sends each one back to /share/accept.
     */
    public static class PendingShareResponse extends CwResponse {
        public List<PendingShare> data;

        public static class PendingShare {
            public String shareId;
        }
    }

    /**
     * Its data is read by AlarmListActivity, which drops alarms of devices unknown to
     * DeviceManager.
     */
    public static class AlarmListResponse extends CwResponse {
        public List<AlarmListAdapter.DeviceAlarm> data;
    }

    /**
     * Signs in with account and password. Success is reported only after finishLogin has also
     * signed in to the IoT platform, so onSuccess means both logins held.
     */
    public void LoginWithAccount(String user, String pwd, final SubscriberListener l) {
        JSONObject body = new JSONObject();
        body.put("account", user);
        body.put("password", pwd);
        call("/user/login", body, CwLoginResponse.class, new Result() {
            @Override
            public void done(CwResponse response, int code, String msg, String json) {
                // A failed call never reaches finishLogin, so nothing is saved.
                if (response == null) {
                    answer(l, null, code, msg);
                } else {
                    finishLogin((CwLoginResponse) response, json, l);
                }
            }
        });
    }

    /** A new access token (and auth code) for the refresh token; a refused one fails with 100000010. */
    public void RefreshTokenOnly(String refreshToken, final SubscriberListener l) {
        JSONObject body = new JSONObject();
        body.put("refreshToken", refreshToken);
        call("/user/refresh", body, CwLoginResponse.class, new Result() {
            @Override
            public void done(CwResponse response, int code, String msg, String json) {
                Context ctx = P2PApplication.getInstance();
                // On success the whole answer text replaces the saved login, and its access token
                // replaces the one sent with later calls. Unlike finishLogin, the IoT platform is
                // not signed in again.
                if (response != null) {
                    PreferencesStoreCw.SaveOwnerLoginInfo(ctx, json);
                    PreferencesStoreCw.SaveOwnerLoginToken(ctx, ((CwLoginResponse) response).data.accessToken);
                } else if (code == 100000010) {
                    PreferencesStoreCw.SaveOwnerLoginInfo(ctx, ""); // the saved login is of no use any more
                }
                // The listener hears the outcome in every case, on the main thread, after the
                // store has been updated.
                answer(l, response, code, msg);
            }
        });
    }

    /** The access token sent with each call ("" when signed out). */
    public String getToken() {
        // Read from the preferences on every call, so a token saved by finishLogin or
        // RefreshTokenOnly applies to the very next request.
        return PreferencesStoreCw.GetOwnerLoginToken(P2PApplication.getInstance());
    }

    /**
     * Login with the code of a WeChat authorisation: a bound account logs in (CwLoginResponse), an unbound
     * one fails with 100102008, one whose binding is not finished answers CwWechatBindPreResponse.
     */
    public void wechatLogin(String code, final SubscriberListener l) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        call("/user/wechat/login", body, CwLoginResponse.class, new Result() {
            @Override
            public void done(CwResponse response, int code, String msg, String json) {
                if (response == null) {
                    answer(l, null, code, msg);
                    return;
                }
                CwLoginResponse login = (CwLoginResponse) response;
                // A code-0 answer without an access token is parsed again from the same text as a
                // CwWechatBindPreResponse. The listener then gets needBind and wechatOpenId
                // instead of tokens, and nothing is saved.
                if (login.data == null || TextUtils.isEmpty(login.data.accessToken)) {
                    answer(l, JSON.parseObject(json, CwWechatBindPreResponse.class), 0, msg);
                } else {
                    finishLogin(login, json, l);
                }
            }
        });
    }

    /* saves the answer and its token, signs in to the IoT platform, saves the login config */
    private void finishLogin(final CwLoginResponse resp, String json, final SubscriberListener l) {
        final Context ctx = P2PApplication.getInstance();
        // Saved before the platform login, so the cloud token is in place for later calls even if
        // that login fails.
        PreferencesStoreCw.SaveOwnerLoginInfo(ctx, json);
        PreferencesStoreCw.SaveOwnerLoginToken(ctx, resp.data.accessToken);
        // The listener's outcome depends on the IoT platform login; onFail receives the platform's
        // code and message, not a cloud code.
        LoginBusiness.authCodeLogin(resp.data.authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                // The login config and global flags are written only after the platform login
                // succeeds.
                PreferencesStore.LoginConfig cfg = new PreferencesStore.LoginConfig();
                cfg.getAuthCode = resp.data.authCode;
                cfg.getAccessToken = resp.data.accessToken;
                cfg.getRefreshToken = resp.data.refreshToken;
                cfg.getOpenId = resp.data.openId;
                cfg.getExpiresIn = resp.data.expiresIn;
                cfg.getExpiration = resp.data.expiration;
                PreferencesStore.setLoginbackInfo(ctx, cfg);
                GlobalData.last_login_type = 0;
                GlobalData.isLogout = false;
                // Called directly from the login callback rather than through answer, and only
                // when a listener was given.
                if (l != null) {
                    l.onSuccess(resp);
                }
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                Log.e(TAG, "IoT platform login failed: " + code + " " + msg);
                if (l != null) {
                    l.onFail(code, msg);
                }
            }
        });
    }

    /** Accepts every device that other accounts shared to this one; the device list then reloads (66309). */
    public void AutoAddSharingDevices(final AppCompatActivity activity) {
        call("/share/pending", new JSONObject(), PendingShareResponse.class, new Result() {
            @Override
            public void done(CwResponse response, int code, String msg, String json) {
                List<PendingShareResponse.PendingShare> shares = response == null ? null : ((PendingShareResponse) response).data;
                // A failed listing, or one with no pending shares, ends here without posting any
                // event.
                if (shares == null || shares.isEmpty()) {
                    return;
                }
                // left counts the accept calls still outstanding and added the ones that
                // succeeded. Both are atomic because the accept callbacks finish on OkHttp
                // threads, possibly at the same time.
                final AtomicInteger left = new AtomicInteger(shares.size());
                final AtomicInteger added = new AtomicInteger();
                for (PendingShareResponse.PendingShare share : shares) {
                    JSONObject body = new JSONObject();
                    body.put("shareId", share.shareId);
                    call("/share/accept", body, CwResponse.class, new Result() {
                        @Override
                        public void done(CwResponse response, int code, String msg, String json) {
                            if (response != null) {
                                added.incrementAndGet();
                            } else {
                                Log.e(TAG, "accept share failed: " + code + " " + msg);
                            }
                            // Only the last callback to finish sees left reach 0, so the event is
                            // posted once, and only if at least one share was accepted. For
                            // example, 3 shares with 2 accepted post one event after the third
                            // answer.
                            if (left.decrementAndGet() == 0 && added.get() > 0) {
                                EventBus.getDefault().post(EventMsg.NewMsg(66309, null));
                            }
                        }
                    });
                }
            }
        });
    }

    /** Loads the account's devices into DeviceManager, then posts EventMsg 66048 with EventMsg.SuccessOrNot. */
    public void GetDevicesList() {
        call("/device/list", new JSONObject(), DeviceListResponse.class, new Result() {
            @Override
            public void done(CwResponse response, int code, String msg, String json) {
                // On failure the previous device list is kept.
                if (response != null) {
                    DeviceManager.getInstance().setDevicesFromServer(((DeviceListResponse) response).data);
                } else {
                    Log.e(TAG, "GetDevicesList failed: " + code + " " + msg);
                }
                // Posted on success and on failure alike, carrying 0 or the failing code, so
                // anyone waiting always hears back.
                EventBus.getDefault().post(EventMsg.NewMsg(66048, new EventMsg.SuccessOrNot(response != null, response != null ? 0 : code)));
            }
        });
    }

    /**
     * The listener receives an OwnerAllProductResponse listing the products.
     */
    public void getIotProduct(SubscriberListener l) {
        call("/product/list", new JSONObject(), OwnerAllProductResponse.class, toMain(l));
    }

    /**
     * Renames the device in the cloud only; the record in DeviceManager is not touched.
     */
    public void ChangeDeviceNickName(String iotId, String nickName, SubscriberListener l) {
        call("/device/nickname", nickNameBody(iotId, nickName), CwResponse.class, toMain(l));
    }

    /** Renames the device in the cloud and, on success, in its record in DeviceManager. */
    public void ChangeDeviceNickNameDeviceList(final String iotId, final String nickName, final SubscriberListener l) {
        call("/device/nickname", nickNameBody(iotId, nickName), CwResponse.class, new Result() {
            @Override
            public void done(CwResponse response, int code, String msg, String json) {
                // The local record is renamed only if the cloud accepted the change and the device
                // is still in DeviceManager; the listener is answered either way.
                DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(iotId);
                if (response != null && dev != null && dev.thisDevServerInfo != null) {
                    dev.thisDevServerInfo.setNickName(nickName);
                }
                answer(l, response, code, msg);
            }
        });
    }

    private JSONObject nickNameBody(String iotId, String nickName) {
        JSONObject body = new JSONObject();
        body.put("iotId", iotId);
        body.put("nickName", nickName);
        return body;
    }

    /** Unbinds the device from this account (a device shared to it: ends the share). */
    public void UnBindDevice1(String iotId, SubscriberListener l) {
        JSONObject body = new JSONObject();
        body.put("iotId", iotId);
        call("/device/unbind", body, CwResponse.class, toMain(l));
    }

    /** The device's alarms, newest first (AlarmListResponse). */
    public void GetDeviceAlarmList(String iotId, SubscriberListener l) {
        JSONObject body = new JSONObject();
        body.put("iotId", iotId);
        call("/alarm/list", body, AlarmListResponse.class, toMain(l));
    }

    /**
     * Wraps a listener in a Result that passes the outcome unchanged to answer. It serves the
     * calls that change no shared state.
     */
    Result toMain(final SubscriberListener l) {
        return new Result() {
            @Override
            public void done(CwResponse response, int code, String msg, String json) {
                answer(l, response, code, msg);
            }
        };
    }

    /* calls the listener on the main thread: onSuccess with the response, else onFail */
    void answer(final SubscriberListener l, final CwResponse response, final int code, final String msg) {
        // A null listener drops the outcome.
        if (l == null) {
            return;
        }
        // A new Handler on the main looper, so this works from any thread, including the OkHttp
        // callback thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    l.onSuccess(response);
                } else {
                    l.onFail(code, msg);
                }
            }
        });
    }

    /**
     * POSTs body as JSON and reports exactly once to result, on an OkHttp thread. An I/O failure
     * gives (null, -1, message, null) and HTTP 401 gives (null, 401, "token refused", text).
     * Unparseable text gives (null, HTTP status, "bad answer", text), and a non-zero cloud code
     * gives (null, code, message, text). Anything else gives (parsed response, 0, message, text).
     */
    void call(String path, Object body, final Class<? extends CwResponse> type, final Result result) {
        String url = P2PApplication.getInstance().getString(R.string.cloud_server_url);
        // A base URL ending in "/" loses that slash before the path (which begins with "/") is
        // appended, so the slashes never double.
        url = (url.endsWith("/") ? url.substring(0, url.length() - 1) : url) + path;
        Request.Builder rb = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, JSON.toJSONString(body)));
        String token = getToken();
        // Signed-out requests, whose token is empty, go without an Authorization header.
        if (!TextUtils.isEmpty(token)) {
            rb.header("Authorization", token);
        }
        mClient.newCall(rb.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.done(null, -1, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                // try-with-resources closes the body, which hands the connection back to OkHttp; a
                // null body is read as empty text.
                try (ResponseBody rbody = response.body()) {
                    text = rbody == null ? "" : rbody.string();
                } catch (IOException e) {
                    result.done(null, -1, String.valueOf(e.getMessage()), null);
                    return;
                }
                // Checked before parsing, so a refused token always ends as 401 whatever the body
                // holds.
                if (response.code() == 401) {
                    result.done(null, 401, "token refused", text);
                    return;
                }
                CwResponse r = null;
                try {
                    r = JSON.parseObject(text, type);
                } catch (Exception e) {
                    Log.e(TAG, path + ": bad answer " + text);
                }
                // Text that could not be parsed into the expected type fails with the HTTP status
                // as its code.
                if (r == null) {
                    result.done(null, response.code(), "bad answer", text);
                } else if (r.code != 0) {
                    result.done(null, r.code, r.message, text);
                } else {
                    result.done(r, 0, r.message, text);
                }
            }
        });
    }
}
