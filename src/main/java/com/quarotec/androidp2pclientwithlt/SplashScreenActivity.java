/*
 * Offers a static network check usable from any context; the activity adds nothing else.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SplashScreenActivity extends BaseActivity {

    /** True while the phone has a connected network. */
    public static boolean isNetSystemUsable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false rather than failing when the service is missing; having no active network
        // also counts as unusable.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
