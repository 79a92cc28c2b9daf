package com.quadador.magellanactive.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Represent an Echo device
 *
 */
public class EchoDevice {
    public String mName = null;
    public BluetoothDevice mBluetoothDevice = null;
    public final static int UNKNOWN_DEVICE = 0;
    public final static int WAHOO_DEVICE = 1;
    public final static int GLORY_DEVICE = 4;
    public final static int YF_DEVICE = 2;
    /**
     * The type codes are not consecutive, and saveToFile stores them by value. Changing a code
     * would mistype devices restored from preferences.
     */
    public int mDeviceType = WAHOO_DEVICE;
    public String mDeviceName = null;
    public String mDeviceVersion = null;
    public String mDeviceSerial = null;
    private static final String TAG = "echo_EchoDevice";

    /**
     * Override equal method to compare with other Object
     *
     * @param anotherObj Either BluetoothDevice or EchoDevice or String, meaning to compare MAC address
     *                   of another Object with MAC address of myself
     * @return true if another Object equal to myself
     */
    @Override
    public boolean equals(Object anotherObj) {
        // Another EchoDevice must match name, type and address. A BluetoothDevice or a String only
        // needs to match the address. Address comparison ignores case.
        if (anotherObj instanceof EchoDevice) {
            return equals((EchoDevice) anotherObj);
        }
        if (anotherObj instanceof BluetoothDevice) {
            return equals((BluetoothDevice) anotherObj);
        }
        if (anotherObj instanceof String) {
            return equals((String) anotherObj);
        }
        return super.equals(anotherObj);
    }

    /**
     * Compare with another EchoDevice object
     *
     * @param another another EchoDevice object 
     * @return true if another EchoDevice's name, type and MAC address equal to mine
     */
    private boolean equals(EchoDevice another) {
        // Both devices need a non-null mName and mBluetoothDevice for this comparison.
        return mName.equals(another.mName) 
                && mDeviceType == another.mDeviceType
                && mBluetoothDevice.getAddress().equalsIgnoreCase(another.mBluetoothDevice.getAddress());
    }
    /**
     * Compare with another BluetoothDevice object
     *
     * @param another another BluetoothDevice object 
     *
     * @return true if another BluetoothDevice's MAC address equal to myself
     */
    private boolean equals(BluetoothDevice another) {
        return mBluetoothDevice.getAddress().equalsIgnoreCase(another.getAddress());
    }
    /**
     * Compare MAC address of another device with mine
     *
     * @param anotherAddr Device MAC address
     * @return true if another Device's MAC address equal to myself
     */
    private boolean equals(String anotherAddr) {
        return mBluetoothDevice.getAddress().equalsIgnoreCase(anotherAddr);
    }

    private static final String PREF_NAME = "EchoDevice";
    private static final String PREF_KEY_NAME = "name";
    private static final String PREF_KEY_ADDRESS = "address";
    private static final String PREF_KEY_TYPE = "type";
    
    /**
     * Save current EchoDevice to preferences file
     *
     * @param context context used to open the preferences file
     */
    public void saveToFile(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. There is a single saved slot, so each save overwrites
        // the previously saved device.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editpref = pref.edit();
        editpref.putString(PREF_KEY_NAME, mName);
        editpref.putInt(PREF_KEY_TYPE, mDeviceType);
        editpref.putString(PREF_KEY_ADDRESS, mBluetoothDevice.getAddress());
        // commit writes synchronously, so restoreFromFile sees this device as soon as the call
        // returns.
        editpref.commit();
    }

    /**
     * Restore EchoDevice from preferences file
     *
     * @param context context used to open the preferences file
     * @return An EchoDevice object saved in preferences file, or null if none is saved
     */
    public static EchoDevice restoreFromFile(Context context) {
        EchoDevice device = null;
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        String address = pref.getString(PREF_KEY_ADDRESS, "");
        // An empty address marks that nothing is saved, which is what deleteFile writes.
        if (address.isEmpty()) {
            Log.d(TAG, "No saved device");
        } else {
            device = new EchoDevice();
            device.mName = pref.getString(PREF_KEY_NAME, "");
            // A missing type falls back to WAHOO_DEVICE, not UNKNOWN_DEVICE. Only name, type and
            // Bluetooth device are restored, and the other fields stay null.
            device.mDeviceType = pref.getInt(PREF_KEY_TYPE, WAHOO_DEVICE);
            device.mBluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        }
        return device;
    }

    /**
     * The keys are blanked rather than removed. The empty address makes restoreFromFile return
     * null.
     */
    public static void deleteFile(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editpref = pref.edit();
        editpref.putString(PREF_KEY_NAME, "");
        editpref.putInt(PREF_KEY_TYPE, UNKNOWN_DEVICE);
        editpref.putString(PREF_KEY_ADDRESS, "");
        editpref.commit();
    }
}
