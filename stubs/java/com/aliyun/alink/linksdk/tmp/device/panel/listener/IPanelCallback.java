// Stand-in for the IoT platform SDK's panel callback (com.aliyun.alink.linksdk.tmp.device.panel.listener).
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelCallback {
    void onComplete(boolean isSuccess, Object data);
}
