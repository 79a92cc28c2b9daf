/*
 * Holds a BLE device's name, MAC address and type in public mutable fields set by the constructor.
 */
package com.quanotra.ble;

public class QuanotraBleDevice {
    public String mStrName;
    public String mStrMacAddr;
    public String mStrType;

    public QuanotraBleDevice(String strName, String strMacAddr, String strType) {
        this.mStrName = strName;
        this.mStrMacAddr = strMacAddr;
        this.mStrType = strType;
    }
}
