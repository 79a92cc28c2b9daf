/*
 * Stand-in for com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch of the ANT+ plugin library (com.dsi.ant), an outside Android library that no
 * package registry serves. Inert: there is no ANT radio here and nothing in the app starts ANT, so
 * it only lets the SDK's ANT discovery code compile. Only the members that code uses are here.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

import java.util.EnumSet;

/**
 * A search for several ANT+ device types at once. Without an ANT radio it never finds anything and
 * makes no callback; in particular none from the constructor, because a search stopped callback
 * there would re-enter the caller's start of search.
 */
public class MultiDeviceSearch {

    public enum RssiSupport {
    }

    public interface SearchCallbacks {
        void onSearchStarted(RssiSupport supportsRssi);

        void onDeviceFound(com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch.MultiDeviceSearchResult device);

        void onSearchStopped(RequestAccessResult reasonStopped);
    }

    public interface RssiCallback {
        void onRssiUpdate(int resultId, int rssi);
    }

    public MultiDeviceSearch(Context context, EnumSet<DeviceType> deviceTypes, SearchCallbacks searchCallbacks,
            RssiCallback rssiCallback) {
    }

    public void close() {
    }
}
