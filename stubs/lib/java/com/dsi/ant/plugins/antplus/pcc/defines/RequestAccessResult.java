/*
 * Stand-in for com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult of the ANT+ plugin library (com.dsi.ant), an outside Android library that no
 * package registry serves. Inert: there is no ANT radio here and nothing in the app starts ANT, so
 * it only lets the SDK's ANT discovery code compile. Only the members that code uses are here.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Why a search or access request ended.
 */
public enum RequestAccessResult {
    SUCCESS,
    USER_CANCELLED,
    SEARCH_TIMEOUT
}
