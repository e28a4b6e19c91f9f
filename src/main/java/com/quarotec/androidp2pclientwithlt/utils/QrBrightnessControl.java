package com.quarotec.androidp2pclientwithlt.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** Full window brightness while a QR code shows; onStopWindow puts back what was there before. */
public class QrBrightnessControl {

    private float oldBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    public void onStartWindow(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        oldBrightness = lp.screenBrightness;
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        window.setAttributes(lp);
    }

    public void onStopWindow(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = oldBrightness;
        window.setAttributes(lp);
    }
}
