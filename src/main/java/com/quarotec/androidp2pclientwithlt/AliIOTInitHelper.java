/*
 * Starts the IoT platform session from the cloud server URL resource, using the Application passed
 * to onCreate.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Application;

import com.aliyun.iot.aep.sdk.PlatformSession;

/**
 * Initialises the IoT platform SDK, which LoginBusiness then signs in to; the platform is reached
 * through the CW cloud's address (R.string.cloud_server_url).
 */
public class AliIOTInitHelper {

    public void onCreate(Application app) {
        PlatformSession.init(app.getString(R.string.cloud_server_url));
    }
}
