/*
 * Stand-in for com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc of the ANT+ plugin library (com.dsi.ant), an outside Android library that no
 * package registry serves. Inert: there is no ANT radio here and nothing in the app starts ANT, so
 * it only lets the SDK's ANT discovery code compile. Only the members that code uses are here.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import android.content.Context;

public class AntPluginPcc {

    private AntPluginPcc() {}

    /**
     * The version of the installed ANT+ plugins: -1, none are installed here.
     */
    public static int getInstalledPluginsVersionNumber(Context context) {
        return -1;
    }
}
