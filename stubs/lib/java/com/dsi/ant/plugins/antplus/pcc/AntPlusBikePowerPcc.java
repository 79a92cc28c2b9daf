/*
 * Stand-in for com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc of the ANT+ plugin library (com.dsi.ant), an outside Android library that no
 * package registry serves. Inert: there is no ANT radio here and nothing in the app starts ANT, so
 * it only lets the SDK's ANT discovery code compile. Only the members that code uses are here.
 */
package com.dsi.ant.plugins.antplus.pcc;

/**
 * Has no requestAsyncScanController here, so a scan request for this sensor type fails (the
 * scanner catches the missing method and reports no scan).
 */
public class AntPlusBikePowerPcc {

    private AntPlusBikePowerPcc() {}
}
