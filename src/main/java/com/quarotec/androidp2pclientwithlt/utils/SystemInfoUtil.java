package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.media.AudioManager;

public class SystemInfoUtil {

    /** Raises (up) or lowers the media volume by one step, showing the system volume bar. */
    public static void adjustMediaVolumeValue(Context context, boolean up) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }
}
