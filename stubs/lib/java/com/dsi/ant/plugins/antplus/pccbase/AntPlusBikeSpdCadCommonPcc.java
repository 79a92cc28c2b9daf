/*
 * Stand-in for com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc of the ANT+ plugin library (com.dsi.ant), an outside Android library that no
 * package registry serves. Inert: there is no ANT radio here and nothing in the app starts ANT, so
 * it only lets the SDK's ANT discovery code compile. Only the members that code uses are here.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

/**
 * Holds the scan result types shared by the bike speed and cadence sensors.
 */
public class AntPlusBikeSpdCadCommonPcc {

    private AntPlusBikeSpdCadCommonPcc() {}

    public static class BikeSpdCadAsyncScanResultDeviceInfo {
        public boolean isSpdAndCadComboSensor;
        public AsyncScanController.AsyncScanResultDeviceInfo resultInfo;
    }

    public interface IBikeSpdCadAsyncScanResultReceiver {
        void onSearchResult(BikeSpdCadAsyncScanResultDeviceInfo deviceFound);

        void onSearchStopped(RequestAccessResult reasonStopped);
    }
}
