/*
 * Supplies per-install identity values: a random UUID and the application label, each cached in
 * the private "com.quadador.active.pref" preferences file, plus the Bluetooth adapter's name. Each
 * public getter reads its key first. When the stored string is absent or empty, it calls a private
 * save method that computes the value, commits it synchronously and returns it. Later calls, from
 * this or any other instance on the same install, then read the same stored value.
 */
package com.quadador.magellanactive.utilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Wraps one Context and keeps per-install values in the private "com.quadador.active.pref"
 * preferences file.
 */
public class AppUtilities {
    /**
     * getAppUUID/saveAppUUID and getAppName/saveAppName must share these file and key names, or
     * the lookup would never find the values the save methods stored.
     */
    private static final String APP_PREF_NAME = "com.quadador.active.pref";
    private static final String PREF_APPUUID_NAME = "app_uuid";
    private static final String PREF_APPNAME_NAME = "app_name";

    private Context mContext = null;

    public AppUtilities(Context context) {
        mContext = context;

        assert (mContext != null);
    }

    private String saveAppUUID() {
        SharedPreferences sp = mContext.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        String app_uuid = UUID.randomUUID().toString();
        editor.putString(PREF_APPUUID_NAME, app_uuid);
        // commit() writes synchronously, so the UUID is persisted before it is returned and a
        // second call reads it back instead of generating another.
        editor.commit();

        return app_uuid;
    }

    public String getAppUUID() {
        SharedPreferences sp = mContext.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
        String app_uuid = sp.getString(PREF_APPUUID_NAME, "");
        // An empty string is treated like a missing key, so a stored "" also triggers generation
        // of a new UUID.
        if (app_uuid == null || app_uuid.isEmpty()) {
            app_uuid = saveAppUUID();
        }

        return app_uuid;
    }

    public String getDevName(){
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter.getName();
    }

    private String queryAppName() {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = mContext.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        final String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);

        return applicationName;
    }

    private String saveAppName() {
        SharedPreferences sp = mContext.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // The label is stored so that later getAppName calls read it from preferences instead of
        // asking the package manager again.
        String app_name = queryAppName();
        editor.putString(PREF_APPNAME_NAME, app_name);
        editor.commit();

        return app_name;
    }

    public String getAppName() {
        SharedPreferences sp = mContext.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
        String app_name = sp.getString(PREF_APPNAME_NAME, "");
        if (app_name == null || app_name.isEmpty()) {
            app_name = saveAppName();
        }

        return app_name;
    }
}
