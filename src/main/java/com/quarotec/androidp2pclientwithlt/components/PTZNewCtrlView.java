package com.quarotec.androidp2pclientwithlt.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The pan/tilt control of a camera. Its preset snapshots are files that are also kept in a
 * memory cache shared by every instance; clearPreset drops one of them (safe off the main thread).
 */
public class PTZNewCtrlView extends View {

    private static final Map<String, Bitmap> sPresetCache = new HashMap<>();

    public PTZNewCtrlView(Context context) {
        super(context);
    }

    public PTZNewCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Deletes the preset image file at path and its cache entry. */
    public void clearPreset(String path) {
        if (path == null) {
            return;
        }
        synchronized (sPresetCache) {
            sPresetCache.remove(path);
        }
        new File(path).delete();
    }
}
