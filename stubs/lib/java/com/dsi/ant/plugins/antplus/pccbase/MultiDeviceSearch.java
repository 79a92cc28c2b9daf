/*
 * Stand-in for com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch of the ANT+ plugin library (com.dsi.ant), an outside Android library that no
 * package registry serves. Inert: there is no ANT radio here and nothing in the app starts ANT, so
 * it only lets the SDK's ANT discovery code compile. Only the members that code uses are here.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;

/**
 * Holds the result type of pcc.MultiDeviceSearch (a different class of the same simple name).
 */
public class MultiDeviceSearch {

    private MultiDeviceSearch() {}

    /**
     * A device found by a search; resultID identifies it in later RSSI updates.
     */
    public static class MultiDeviceSearchResult {
        public int resultID;
        private DeviceType deviceType;
        private int deviceNumber;
        private boolean alreadyConnected;
        private String displayName;

        private MultiDeviceSearchResult() {}

        public DeviceType getAntDeviceType() {
            return deviceType;
        }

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
}
