/*
 * Stand-in for com.dsi.ant.plugins.antplus.pcc.defines.DeviceType of the ANT+ plugin library (com.dsi.ant), an outside Android library that no
 * package registry serves. Inert: there is no ANT radio here and nothing in the app starts ANT, so
 * it only lets the SDK's ANT discovery code compile. Only the members that code uses are here.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum DeviceType {
    BIKE_CADENCE,
    BIKE_POWER,
    BIKE_SPD,
    BIKE_SPDCAD,
    HEARTRATE,
    STRIDE_SDM
}
