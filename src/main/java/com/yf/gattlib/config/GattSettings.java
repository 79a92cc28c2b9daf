package com.yf.gattlib.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings, kept in shared preferences, so every instance sees the same values.
 */
public class GattSettings {
    private static final String PREFS_NAME = "gatt_settings";

    private final SharedPreferences mPrefs;

    public GattSettings(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }
}
