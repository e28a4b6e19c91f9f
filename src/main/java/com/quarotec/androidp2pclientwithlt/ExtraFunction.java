/*
 * Static helpers: one builds the QR scanner's options from screen text, the other opens the login
 * screen from any context, falling back to the application when none is given.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.bertsir.zbar.QrConfig;

/** Helpers shared by several screens. */
public class ExtraFunction {

    /**
     * Options of a QR scan screen: its title, the description under the frame (desPrefix, if
     * any, put before tip), and whether the torch and the album buttons show.
     */
    public static QrConfig buildQrScanConfig(String desPrefix, String title, String tip, boolean showLight, boolean showAlbum) {
        // An empty or null prefix leaves tip alone; otherwise the two are joined with no
        // separator, e.g. "A: " and "scan" give "A: scan".
        String des = TextUtils.isEmpty(desPrefix) ? tip : desPrefix + tip;
        return new QrConfig.Builder()
                .setTitleText(title)
                .setDesText(des)
                .setShowLight(showLight)
                .setShowAlbum(showAlbum)
                .create();
    }

    /** Opens the login screen (in a new task when context is not an activity). */
    public static void StartDefaultLoginActivity(Context context) {
        if (context == null) {
            context = P2PApplication.getInstance();
        }
        Intent intent = new Intent(context, UsernameLoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
