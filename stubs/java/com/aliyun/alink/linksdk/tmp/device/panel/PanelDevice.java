// Stand-in for the IoT platform SDK's PanelDevice: sets a device's properties through the platform (here
// the cloud stand-in server) in the signed-in session; like the SDK it answers on a worker thread.
package com.aliyun.alink.linksdk.tmp.device.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.PlatformSession;

public class PanelDevice {
    private final String mIotId;

    public PanelDevice(String iotId) {
        mIotId = iotId;
    }

    /** itemsJson: the properties to set, e.g. {"MonitoringMode":1}. data: the answer, or the error text. */
    public void setProperties(final String itemsJson, final IPanelCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                Object data;
                try {
                    if (!PlatformSession.isInitialized() || PlatformSession.getIotToken() == null) {
                        data = "not signed in to the platform";
                    } else {
                        JSONObject body = new JSONObject();
                        body.put("iotToken", PlatformSession.getIotToken());
                        body.put("iotId", mIotId);
                        body.put("items", JSON.parseObject(itemsJson));
                        JSONObject r = PlatformSession.post("/iot/properties/set", body);
                        ok = r.getIntValue("code") == 0;
                        data = ok ? r.toJSONString() : r.getString("message");
                    }
                } catch (Exception e) {
                    data = String.valueOf(e.getMessage());
                }
                if (callback != null) {
                    callback.onComplete(ok, data);
                }
            }
        }).start();
    }
}
