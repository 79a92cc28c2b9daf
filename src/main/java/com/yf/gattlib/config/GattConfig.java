package com.yf.gattlib.config;

import android.bluetooth.BluetoothDevice;

import com.yf.gattlib.exception.FirmwareSourceException;
import com.yf.gattlib.scanner.bluetooth.BleDevice;

import java.io.InputStream;

/**
 * What an app tells the gatt library about its devices (see GattAppInstance.init).
 */
public interface GattConfig {

    String filterDeviceName(String originalName);

    DeviceFilter getDeviceFilter();

    String getDeviceName(BluetoothDevice device);

    String getDeviceName(BleDevice device);

    String getFirmwareVersion();

    RxUuid getRxUuid();

    /**
     * Called once by GattAppInstance.init, with the settings freshly created.
     */
    void onCreateSettings(GattSettings gattSettings);

    InputStream openFirmwareStream() throws FirmwareSourceException;

    void updateConfig(OnConfigUpdatedListener listener);
}
