/*
 * Wraps a PanelDevice built for one iotId and writes the MonitoringMode property to it as a JSON
 * string; the given IPanelCallback reports the outcome.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;

/**
 * Sets one device's properties through the IoT platform. The callback comes on a worker thread.
 */
public class CwPanelDeviceHelper {
    public static final String PROP_MONITORING_MODE = "MonitoringMode";
    private final PanelDevice mPanelDevice;

    public CwPanelDeviceHelper(Context context, String iotId) {
        mPanelDevice = new PanelDevice(iotId);
    }

    /** mode 0 arms the device, 1 disarms it. */
    public void setMonitoringMode(int mode, IPanelCallback callback) {
        // For example, mode 1 sends the JSON text {"MonitoringMode":1}.
        JSONObject items = new JSONObject();
        items.put(PROP_MONITORING_MODE, mode);
        mPanelDevice.setProperties(items.toJSONString(), callback);
    }
}
