/*
 * Holds only compile-time constants: build type codes, feature switches and fixed paths shared by
 * the screens.
 */
package com.quarotec.androidp2pclientwithlt;

/**
 * Build-wide constants. The screens compare each custom type with APP_CUSTOM_TYPE_HE, the type of
 * this build.
 */
public class P2PDefines {
    /**
     * Each custom type needs its own value, since screens tell builds apart by equality with
     * APP_CUSTOM_TYPE_HE.
     */
    public static final int APP_CUSTOM_TYPE_AC18PRO = 0;
    public static final int APP_CUSTOM_TYPE_FN = 1;
    public static final int APP_CUSTOM_TYPE_GW = 2;
    public static final int APP_CUSTOM_TYPE_XDZHSH = 3;
    public static final int APP_CUSTOM_TYPE_PN = 4;
    public static final int APP_CUSTOM_TYPE_KJZY = 5;
    public static final int APP_CUSTOM_TYPE_VK = 6;
    public static final int APP_CUSTOM_TYPE_HE = 7;

    /**
     * Fixed switches; because they are static final, changing one means rebuilding the app.
     */
    public static final boolean CwWeChatLoginEnable = true;
    public static final boolean isShareDeviceEnable = true;
    public static final boolean CloudStorageEnable = true;

    /* the app's folder under GlobalData.storage_dir0 */
    public static final String APP_DIR = "/P2PClient";
    /* an asset */
    public static final String ALIBABA_ICON_FONT_PATH = "iconfont/iconfont.ttf";
}
