/*
 * Persists the paired device's name, firmware version and serial, plus a profile-ready flag, in
 * the "active" preferences file, and formats firmware description text. Store and delete methods
 * commit synchronously, and readers fall back to an empty string or false when a key is absent.
 * Device-type checks go through getDeviceName, which reports "Boise" as "Echo Fit". As a result,
 * isDeviceSetup is true only while the stored name resolves to Echo or Echo Fit.
 */
package com.quadador.magellanactive.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {
    private static final String SHARED_PREFE_KEY = "active";
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is private to this app.
     */
    private static final int SHARED_PREF_MODE = 0;

    public static final String DEVICE_NAME_BOISE     = "Boise";
    public static final String DEVICE_NAME_ECHO_FIT  = "Echo Fit";
    public static final String DEVICE_NAME_ECHO      = "Echo";

    private static final String SHARED_PREFE_KEY_DEVICE_NAME    = "device_name";
    private static final String SHARED_PREFE_KEY_DEVICE_VERSION = "device_version";
    private static final String SHARED_PREFE_KEY_DEVICE_SERIAL  = "device_serial";

    private static final String SHARED_PREFE_KEY_PROFILE = "profileReady";

    /**
     * Turns newline-separated text into a bullet list and drops blank lines: "a\n\nb" yields "-
     * a\n- b". An empty description splits to one empty item, which is skipped, so the result is
     * "".
     */
    public static String parseFirmwareDescription(String description){
        String[] descItems = description.split("\\n");

        String ret = "";
        for(String desc : descItems){
            if(null == desc || 0 == desc.length()){
                continue;
            }

            ret += (String.format("- %s\n", desc));
        }

        if(ret.length() > 0) {
            // Removes the newline appended after the last bullet; the length check is needed
            // because an empty result has nothing to trim.
            ret = ret.substring(0, ret.length() - 1);
        }

        return ret;
    }

    public static void storeDeviceInfo(Context context, String deviceName, String deviceVersion, String deviceSerial){
        getPref(context).edit()
                .putString(SHARED_PREFE_KEY_DEVICE_NAME, deviceName)
                .putString(SHARED_PREFE_KEY_DEVICE_VERSION, deviceVersion)
                .putString(SHARED_PREFE_KEY_DEVICE_SERIAL, deviceSerial)
                .commit();
    }

    public static void deleteDeviceInfo(Context context){
        // Writes empty strings rather than removing keys, so getDeviceName returns "" and
        // isDeviceSetup becomes false.
        getPref(context).edit()
                .putString(SHARED_PREFE_KEY_DEVICE_NAME, "")
                .putString(SHARED_PREFE_KEY_DEVICE_VERSION, "")
                .putString(SHARED_PREFE_KEY_DEVICE_SERIAL, "")
                .commit();
    }

    public static boolean isDeviceSetup(Context context){
        if(isEchoDevice(context) || isEchoFitDevice(context)){
            return true;
        }

        return false;
    }

    public static boolean isEchoFitDevice(Context context){
        String deviceName = getDeviceName(context);
        return (null != deviceName && (deviceName.equals(DEVICE_NAME_BOISE) || deviceName.equals(DEVICE_NAME_ECHO_FIT)) ? true : false);
    }

    public static boolean isEchoDevice(Context context){
        String deviceName = getDeviceName(context);
        return (null != deviceName && deviceName.equals(DEVICE_NAME_ECHO) ? true : false);
    }

    public static String getDeviceName(Context context){
        String deviceName = getPref(context).getString(SHARED_PREFE_KEY_DEVICE_NAME, "");
        // A stored "Boise" is reported as "Echo Fit", so callers see one name for both stored
        // values.
        if(deviceName.equals(DEVICE_NAME_BOISE)){
            deviceName = DEVICE_NAME_ECHO_FIT;
        }
        return deviceName;
    }

    public static String getDeviceVersion(Context context){
        return getPref(context).getString(SHARED_PREFE_KEY_DEVICE_VERSION, "");
    }

    public static String getDeviceSerial(Context context){
        return getPref(context).getString(SHARED_PREFE_KEY_DEVICE_SERIAL, "");
    }

    /**
     * Both flag setters commit synchronously, so isUserProfileSetup sees the new value as soon as
     * they return.
     */
    public static void setUserProfileFlag(Context context){
        getPref(context).edit().putBoolean(SHARED_PREFE_KEY_PROFILE, true).commit();
    }

    public static void clearUserProfileFlag(Context context){
        getPref(context).edit().putBoolean(SHARED_PREFE_KEY_PROFILE, false).commit();
    }

    public static boolean isUserProfileSetup(Context context){
        return getPref(context).getBoolean(SHARED_PREFE_KEY_PROFILE, false);
    }

    private static SharedPreferences getPref(Context context){
        return context.getSharedPreferences(SHARED_PREFE_KEY, SHARED_PREF_MODE);
    }
}
