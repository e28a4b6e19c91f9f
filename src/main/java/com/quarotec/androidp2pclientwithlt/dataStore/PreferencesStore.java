/*
 * Reads and writes three named preference files through static methods. App settings and the last
 * login answer are copied field by field between plain objects and their keys, and NVR status is
 * stored under the device uid. Every read starts from a fresh object, so the class defaults apply
 * to any key never written. Writes use apply, which updates memory at once and saves to disk in
 * the background.
 */
package com.quarotec.androidp2pclientwithlt.dataStore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and the last sign-in, kept in SharedPreferences.
 */
public class PreferencesStore {
    private static final String APP_CONFIG = "app_config";
    private static final String LOGIN_CONFIG = "login_config";
    private static final String NVR_STATUS = "nvr_status";

    /**
     * The field initialisers double as the values GetAppConfig returns before the first save.
     */
    public static class CAppConfig {
        public boolean isAnouncementWillShow = true;
        /* 0: large icons, 1: little icons */
        public int homePageIconMode = 0;
        public boolean isFirstUsage = true;
    }

    /* what the cloud answered at the last sign-in */
    public static class LoginConfig {
        public String getAuthCode = "";
        public String getAccessToken = "";
        public String getRefreshToken = "";
        public String getOpenId = "";
        public int getExpiresIn = 0;
        public long getExpiration = 0;
    }

    private static SharedPreferences sp(Context context, String name) {
        // Going through the application context gives the same file whatever context the caller
        // passes.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static CAppConfig GetAppConfig(Context context) {
        SharedPreferences sp = sp(context, APP_CONFIG);
        CAppConfig cfg = new CAppConfig();
        cfg.isAnouncementWillShow = sp.getBoolean("isAnouncementWillShow", cfg.isAnouncementWillShow);
        cfg.homePageIconMode = sp.getInt("homePageIconMode", cfg.homePageIconMode);
        cfg.isFirstUsage = sp.getBoolean("isFirstUsage", cfg.isFirstUsage);
        return cfg;
    }

    /**
     * Writes all three fields together, so callers should read with GetAppConfig, change fields,
     * then save the whole object back.
     */
    public static void SetAppConfig(Context context, CAppConfig cfg) {
        sp(context, APP_CONFIG).edit()
                .putBoolean("isAnouncementWillShow", cfg.isAnouncementWillShow)
                .putInt("homePageIconMode", cfg.homePageIconMode)
                .putBoolean("isFirstUsage", cfg.isFirstUsage)
                .apply();
    }

    /**
     * A null string field removes its key, which getLoginbackInfo then reads back as an empty
     * string.
     */
    public static void setLoginbackInfo(Context context, LoginConfig cfg) {
        sp(context, LOGIN_CONFIG).edit()
                .putString("authCode", cfg.getAuthCode)
                .putString("accessToken", cfg.getAccessToken)
                .putString("refreshToken", cfg.getRefreshToken)
                .putString("openId", cfg.getOpenId)
                .putInt("expiresIn", cfg.getExpiresIn)
                .putLong("expiration", cfg.getExpiration)
                .apply();
    }

    /** Never null: an empty config before the first sign-in. */
    public static LoginConfig getLoginbackInfo(Context context) {
        SharedPreferences sp = sp(context, LOGIN_CONFIG);
        LoginConfig cfg = new LoginConfig();
        cfg.getAuthCode = sp.getString("authCode", "");
        cfg.getAccessToken = sp.getString("accessToken", "");
        cfg.getRefreshToken = sp.getString("refreshToken", "");
        cfg.getOpenId = sp.getString("openId", "");
        // Numbers that were never saved read back as 0, the same as the class defaults.
        cfg.getExpiresIn = sp.getInt("expiresIn", 0);
        cfg.getExpiration = sp.getLong("expiration", 0);
        return cfg;
    }

    /* the NVR's channel status string (one character per channel) */
    public static void setNvrStatus(Context context, String uid, String status) {
        // Each uid is its own key, so saving again replaces that device's status; a null status
        // removes the entry.
        sp(context, NVR_STATUS).edit().putString(uid, status).apply();
    }
}
