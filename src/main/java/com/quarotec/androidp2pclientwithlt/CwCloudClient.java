/*
 * Asks the CW cloud for a device's cloud storage state through CwUserClient.call and caches each
 * successful answer by iotId. GetCloudInfo fills the cache that GetCloudInfoFromHistory reads, so
 * a look-up returns something only after an answer for that device has arrived. The singleton is
 * created lazily under the class lock.
 */
package com.quarotec.androidp2pclientwithlt;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices' cloud storage states: asked from the CW cloud and kept for later look-ups.
 */
public class CwCloudClient {
    private static CwCloudClient sInstance;
    /**
     * Written from the HTTP callback thread in GetCloudInfo. The concurrent map lets look-ups on
     * other threads run alongside those writes. Entries are replaced but never removed.
     */
    private final Map<String, DeviceCloudInfo> mHistory = new ConcurrentHashMap<>();

    public static synchronized CwCloudClient getInstance() {
        if (sInstance == null) {
            sInstance = new CwCloudClient();
        }
        return sInstance;
    }

    public static class DeviceCloudInfo extends CwUserClient.CwResponse implements Serializable {
        private String iotId;
        /* 1: cloud storage bought */
        private int cloudStatus;

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public int getCloudStatus() {
            return cloudStatus;
        }

        public void setCloudStatus(int cloudStatus) {
            this.cloudStatus = cloudStatus;
        }
    }

    public static class CloudInfoResponse extends CwUserClient.CwResponse {
        public DeviceCloudInfo data;
    }

    /** Asks the cloud storage state of the device (an NVR channel: by its own iotId); answers a DeviceCloudInfo. */
    public void GetCloudInfo(String iotId, final CwUserClient.SubscriberListener l) {
        JSONObject body = new JSONObject();
        body.put("iotId", iotId);
        final CwUserClient client = CwUserClient.getInstance();
        client.call("/cloud/info", body, CloudInfoResponse.class, new CwUserClient.Result() {
            @Override
            public void done(CwUserClient.CwResponse response, int code, String msg, String json) {
                // A null response means the call itself failed; a code-0 answer can still lack its
                // data object.
                DeviceCloudInfo info = response == null ? null : ((CloudInfoResponse) response).data;
                if (info != null && info.getIotId() != null) {
                    // The envelope's code and message are copied onto the data object, so the
                    // listener receives a complete CwResponse.
                    info.code = 0;
                    info.message = msg;
                    // Keyed by the iotId the answer carries, not by the one passed in.
                    mHistory.put(info.getIotId(), info);
                    client.answer(l, info, 0, msg);
                } else {
                    // A failed call passes its own code and message on. A successful answer
                    // without data or without an iotId fails with -2 and "no cloud info".
                    client.answer(l, null, response == null ? code : -2, response == null ? msg : "no cloud info");
                }
            }
        });
    }

    /** The state last answered for the device, or null. */
    public DeviceCloudInfo GetCloudInfoFromHistory(String iotId) {
        return iotId == null ? null : mHistory.get(iotId);
    }
}
