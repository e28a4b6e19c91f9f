/*
 * A bare custom view with only the framework constructors. Its one job here is clearing a preset
 * image, so that the next load does not show a stale cached copy.
 */
package com.quarotec.androidp2pclientwithlt.components;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

/**
 * The pan/tilt control of a camera. Its preset snapshots are image files, shown through Fresco;
 * clearPreset drops one of them (safe off the main thread).
 */
public class PTZNewCtrlView extends View {

    public PTZNewCtrlView(Context context) {
        super(context);
    }

    public PTZNewCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Deletes the preset image file at path and evicts it from Fresco's caches. */
    public void clearPreset(String path) {
        // A null path is ignored, and a missing file only makes delete return false.
        if (path == null) {
            return;
        }
        File file = new File(path);
        file.delete();
        // The cache step runs only once Fresco is initialised; the file is deleted either way.
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().evictFromCache(Uri.fromFile(file));
        }
    }
}
