/*
 * Stand-in for com.dsi.ant.plugins.antplus.pccbase.AsyncScanController of the ANT+ plugin library (com.dsi.ant), an outside Android library that no
 * package registry serves. Inert: there is no ANT radio here and nothing in the app starts ANT, so
 * it only lets the SDK's ANT discovery code compile. Only the members that code uses are here.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

/**
 * A running scan for one ANT+ device type. None is ever handed out here.
 */
public class AsyncScanController<T> {

    public static class AsyncScanResultDeviceInfo {
        private int deviceNumber;
        private boolean alreadyConnected;
        private String displayName;

        private AsyncScanResultDeviceInfo() {}

        public int getAntDeviceNumber() {
            return deviceNumber;
        }

        public boolean isAlreadyConnected() {
            return alreadyConnected;
        }

        public String getDeviceDisplayName() {
            return displayName;
        }
    }

    public interface IAsyncScanResultReceiver {
        void onSearchResult(AsyncScanResultDeviceInfo deviceFound);

        void onSearchStopped(RequestAccessResult reasonStopped);
    }

    private AsyncScanController() {}

    public void closeScanController() {
    }
}
