package com.yf.gattlib.config;

/**
 * Phone-specific choices.
 */
public class PhoneAdapter {

    /**
     * True: scan with BluetoothAdapter.startLeScan; false: classic discovery. Every phone uses the
     * LE scan.
     */
    public static boolean isBleScanner() {
        return true;
    }
}
