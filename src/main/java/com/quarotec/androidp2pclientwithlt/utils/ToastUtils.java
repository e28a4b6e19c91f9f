package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

/** One toast at a time: a new message replaces the one still showing. */
public class ToastUtils {

    private static ToastUtils sInstance;
    private Toast mToast;

    public static synchronized ToastUtils getToastEmail() {
        if (sInstance == null) {
            sInstance = new ToastUtils();
        }
        return sInstance;
    }

    /** Shows text; root is not needed for a text toast and may be null. */
    public void ToastShow(Context context, ViewGroup root, String text) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
