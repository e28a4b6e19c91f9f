package com.quarotec.androidp2pclientwithlt.deviceSettings;

/** Holds the control channel of the device whose settings are open. */
public class CurrentCtrl {
    private static final CurrentCtrl sInstance = new CurrentCtrl();

    private LanSettingCtrl mCtrl;

    public static CurrentCtrl getInstance() {
        return sInstance;
    }

    public synchronized LanSettingCtrl getCurrentCtrl() {
        return mCtrl;
    }

    public synchronized void setCurrentCtrl(LanSettingCtrl ctrl) {
        mCtrl = ctrl;
    }
}
