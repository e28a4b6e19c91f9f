/*
 * Keeps each value as a string under a fixed key in one preference file. Every getter goes through
 * get, which yields an empty string for keys never saved, and every setter goes through save,
 * which turns null into an empty string. A caller therefore cannot tell a saved empty value from a
 * missing one.
 */
package com.quarotec.androidp2pclientwithlt.dataStore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The CW cloud account of this phone: number, password, the last login answer and its token.
 */
public class PreferencesStoreCw {
    private static final String NAME = "cw_owner";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return sp(context).getString(key, "");
    }

    private static void save(Context context, String key, String value) {
        // Mapping null to an empty string stops putString from removing the key, so later reads
        // get the same empty string either way.
        sp(context).edit().putString(key, value == null ? "" : value).apply();
    }

    /**
     * Each getter and setter pair must use the same key literal; a mismatch would silently read
     * back empty.
     */
    public static String GetOwnerLoginPhoneNumber(Context context) {
        return get(context, "phoneNumber");
    }

    public static void SaveOwnerLoginPhoneNumber(Context context, String phoneNumber) {
        save(context, "phoneNumber", phoneNumber);
    }

    public static String GetOwnerLoginPhonePwd(Context context) {
        return get(context, "phonePwd");
    }

    public static void SaveOwnerLoginPhonePwd(Context context, String pwd) {
        save(context, "phonePwd", pwd);
    }

    /* the JSON of the last login answer (CwUserClient.CwLoginResponse) */
    public static String GetOwnerLoginInfo(Context context) {
        return get(context, "loginInfo");
    }

    public static void SaveOwnerLoginInfo(Context context, String json) {
        save(context, "loginInfo", json);
    }

    /* the access token that CwUserClient sends with each call */
    public static String GetOwnerLoginToken(Context context) {
        return get(context, "loginToken");
    }

    public static void SaveOwnerLoginToken(Context context, String token) {
        save(context, "loginToken", token);
    }

    /* "1" after a device was bound: the device list reloads once */
    public static String GetBindDevSucRefresh(Context context) {
        return get(context, "bindDevSucRefresh");
    }

    public static void SaveBindDevSucRefresh(Context context, String value) {
        save(context, "bindDevSucRefresh", value);
    }
}
