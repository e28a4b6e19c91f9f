package com.quarotec.androidp2pclientwithlt.utils;

import android.graphics.Bitmap;
import android.content.Context;

import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.P2PDefines;

import java.io.File;

/**
 * The app's folders, under GlobalData.storage_dir0 + P2PDefines.APP_DIR. They are computed (and
 * made) when this class is first used, so P2PApplication.onCreate must set storage_dir0 before
 * anything touches this class; initPaths() computes them again for a new storage_dir0.
 */
public class ExtraFunc {

    /** Snapshots (ends in "/"); a device's thumbnail is SAVE_PATH + uid + ".jpg". */
    public static String SAVE_PATH;
    /** Temporary pictures such as PTZ preset images. */
    public static String DCIM_THUMB_TMP;
    /** Recordings and files to share. */
    public static String DCIM_VIDEO;

    static {
        initPaths();
    }

    /** Sets the folder paths from the current GlobalData.storage_dir0 and makes the folders. */
    public static void initPaths() {
        String root = GlobalData.storage_dir0 + P2PDefines.APP_DIR;
        SAVE_PATH = root + "/snapshot/";
        DCIM_THUMB_TMP = root + "/thumb_tmp";
        DCIM_VIDEO = root + "/video";
        if (GlobalData.storage_dir0 != null) {
            new File(SAVE_PATH).mkdirs();
            new File(DCIM_THUMB_TMP).mkdirs();
            new File(DCIM_VIDEO).mkdirs();
        }
    }

    /** Makes the folders of path and thumbPath (the one caller passes no bitmap). */
    public static boolean SaveBitmapToImage(Bitmap bitmap, String path, String thumbPath, Context context) {
        return makeParentDir(path) && (thumbPath == null || makeParentDir(thumbPath));
    }

    private static boolean makeParentDir(String path) {
        File dir = new File(path).getParentFile();
        return dir == null || dir.isDirectory() || dir.mkdirs();
    }
}
