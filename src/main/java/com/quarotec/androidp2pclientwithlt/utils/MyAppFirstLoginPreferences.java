package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags of the app's first start (for example "is_first_start").
 */
public class MyAppFirstLoginPreferences {

    public static class SharedPreferencesUtil {
        private final SharedPreferences mSp;

        private SharedPreferencesUtil(Context context) {
            mSp = context.getApplicationContext().getSharedPreferences("my_app_first_login", Context.MODE_PRIVATE);
        }

        public static SharedPreferencesUtil getInstance(Context context) {
            return new SharedPreferencesUtil(context);
        }

        /** The stored value of the key, of def's type; def when unset. */
        public Object getData(String key, Object def) {
            if (def instanceof Boolean) {
                return mSp.getBoolean(key, (Boolean) def);
            } else if (def instanceof Integer) {
                return mSp.getInt(key, (Integer) def);
            } else if (def instanceof Long) {
                return mSp.getLong(key, (Long) def);
            } else if (def instanceof Float) {
                return mSp.getFloat(key, (Float) def);
            }
            return mSp.getString(key, def == null ? null : def.toString());
        }

        public void saveData(String key, Object value) {
            SharedPreferences.Editor editor = mSp.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, value == null ? null : value.toString());
            }
            editor.apply();
        }
    }
}
