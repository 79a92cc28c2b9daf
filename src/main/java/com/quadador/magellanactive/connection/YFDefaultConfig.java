/*
 * Supplies a fixed GATT configuration: every scanned device is accepted, names pass through
 * unchanged and no firmware source is offered. The RX setup uses the service UUID from YFInterface
 * with the two characteristic UUIDs below. Of the settings it writes, only the GATT server is
 * turned on.
 */
package com.quadador.magellanactive.connection;

import android.bluetooth.BluetoothDevice;

import com.yf.gattlib.config.DeviceFilter;
import com.yf.gattlib.config.GattConfig;
import com.yf.gattlib.config.GattSettings;
import com.yf.gattlib.config.OnConfigUpdatedListener;
import com.yf.gattlib.config.RxUuid;
import com.yf.gattlib.exception.FirmwareSourceException;
import com.yf.gattlib.scanner.bluetooth.BleDevice;

import java.io.InputStream;
import java.util.UUID;

/**
 * Default Gatt config.
 */
public class YFDefaultConfig implements GattConfig {
    private static final UUID RX_CHAR_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID TX_CHAR_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    /**
     * Groups the service with the RX and TX characteristic UUIDs, in that order.
     */
    private RxUuid mRxUuid = new RxUuid(YFInterface.RX_SERVICE_UUID, RX_CHAR_UUID, TX_CHAR_UUID);
    private DeviceFilter mDeviceFilter = new DeviceFilter() {
        @Override
        public boolean isMyDevice(BleDevice device) {
            // Accepts every device, so this filter does not narrow scans.
            return true;
        }
    };

    @Override
    public String filterDeviceName(String originalName) {
        return originalName;
    }

    @Override
    public DeviceFilter getDeviceFilter() {
        return mDeviceFilter;
    }

    @Override
    public String getDeviceName(BluetoothDevice device) {
        return device.getName();
    }

    @Override
    public String getDeviceName(BleDevice device) {
        return device.mDevice.getName();
    }

    @Override
    public String getFirmwareVersion() {
        // No firmware version is provided, and openFirmwareStream likewise returns null.
        return null;
    }

    @Override
    public RxUuid getRxUuid() {
        return mRxUuid;
    }

    @Override
    public void onCreateSettings(GattSettings gattSettings) {
        // Enables the GATT server and turns off every other listed step, including time sync.
        gattSettings.putBoolean("gatt server", true);
        gattSettings.putBoolean("sync language", false);
        gattSettings.putBoolean("sync notification filter", false);
        gattSettings.putBoolean("sync phone name", false);
        gattSettings.putBoolean("get device infos", false);
        gattSettings.putBoolean("sync time", false);
        gattSettings.putBoolean("sync time once more", false);
    }

    @Override
    public InputStream openFirmwareStream() throws FirmwareSourceException {
        return null;
    }

    @Override
    public void updateConfig(OnConfigUpdatedListener listener) {
        // A null listener is skipped; otherwise the listener is called at once with this unchanged
        // config.
        if (listener != null) {
            listener.onUpdated(this);
        }
    }
}
