/*
 * Stand-in for com.dsi.ant.AntStateNotifierControl of the ANT+ plugin library (com.dsi.ant), an outside Android library that no
 * package registry serves. Inert: there is no ANT radio here and nothing in the app starts ANT, so
 * it only lets the SDK's ANT discovery code compile. Only the members that code uses are here.
 */
package com.dsi.ant;

import android.content.Context;

/**
 * Overrides of the ANT state notifier; no-ops here.
 */
public class AntStateNotifierControl {

    private AntStateNotifierControl() {}

    public static void cancelAllOverrideStateActive(Context context) {
    }

    public static void overrideStateActive(Context context, int id) {
    }

    public static void cancelOverrideStateActive(Context context, int id) {
    }
}
