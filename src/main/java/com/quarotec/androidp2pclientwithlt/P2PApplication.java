/*
 * Runs once per process before any screen. It records itself for static access, picks the storage
 * root that the app's paths hang off, starts the image and utility libraries, and registers the
 * app with the WeChat SDK.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quarotec.androidp2pclientwithlt.utils.ExtraFunc;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class P2PApplication extends Application {
    /**
     * Null until onCreate runs; it is set once and never cleared.
     */
    private static P2PApplication sInstance;

    public static IWXAPI mWxApi;

    public static P2PApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        File root = getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        if (root == null) {
            root = getFilesDir();
        }
        GlobalData.storage_dir0 = root.getAbsolutePath();
        ExtraFunc.initPaths();

        // Library manifests are not merged, so their own initialisers never run: start them here.
        Fresco.initialize(this);
        Utils.init(this);

        String appId = getString(R.string.wx_app_id);
        mWxApi = WXAPIFactory.createWXAPI(this, appId, true);
        // The same app id string is used both to create the API object and to register it.
        mWxApi.registerApp(appId);
    }
}
