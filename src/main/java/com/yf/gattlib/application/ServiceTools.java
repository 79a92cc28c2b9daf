/*
 * Checks whether a service in this app with a given class name appears in the system's list of
 * running services.
 */
package com.yf.gattlib.application;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceTools {


    private static String LOG_TAG = ServiceTools.class.getName();

    /**
     * Integer.MAX_VALUE requests every entry. A match needs both the caller's package and the
     * exact fully qualified class name, and the loop stops at the first match.
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        String localPackageName = mContext.getPackageName();
        for (ActivityManager.RunningServiceInfo serviceInfo :serviceList) {
            String servicePackageName = serviceInfo.service.getPackageName();
            if (servicePackageName.equals(localPackageName)&&serviceInfo.service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
