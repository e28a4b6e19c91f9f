/*
 * Plain static fields that screens read and write with no locking, so each value lasts only as
 * long as the process and returns to the default below on restart.
 */
package com.quarotec.androidp2pclientwithlt;

/**
 * Process-wide state shared by the screens.
 */
public class GlobalData {
    public static boolean refresh_device_list_mark = false;
    public static boolean reload_device_list_mark = false;
    public static boolean CLOUD_SWITCH_G4 = false;
    public static boolean CURRENT_NET_WORK_UNAVAILABLE = false;
    public static boolean isPasswordWeak = false;
    public static boolean isAgreementOk = false;
    public static boolean isLogout = false;
    public static boolean developMode = false;
    public static boolean isActiveCalling = false;

    public static String loginUserPhone = "";
    /**
     * Null until P2PApplication.onCreate sets it to the app's files directory.
     */
    public static String storage_dir0 = null;
    public static String lastBindDevice = "";

    /* 0: CW平台 */
    public static int last_login_type = 0;
}
