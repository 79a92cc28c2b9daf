package com.yf.gattlib.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.yf.gattlib.utils.MyLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleUtil {
    private static final String TAG = BleUtil.class.getSimpleName();

    /** Bluetooth base UUID, into which 16- and 32-bit UUIDs are put. */
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    /**
     * Reads the service UUID lists (AD types 0x02-0x07) of a scan record.
     *
     * @return the UUIDs found (possibly none), or null when there is no scan record.
     */
    public static BleAdvertisedData parseAdertisedData(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        List<UUID> uuids = new ArrayList<UUID>();
        int offset = 0;
        while (offset + 1 < scanRecord.length) {
            int length = scanRecord[offset] & 0xff;
            if (length == 0 || offset + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[offset + 1] & 0xff;
            int dataStart = offset + 2;
            int dataEnd = offset + 1 + length;
            int uuidSize = 0;
            if (type == 0x02 || type == 0x03) {
                uuidSize = 2;
            } else if (type == 0x04 || type == 0x05) {
                uuidSize = 4;
            } else if (type == 0x06 || type == 0x07) {
                uuidSize = 16;
            }
            if (uuidSize > 0) {
                ByteBuffer buffer = ByteBuffer.wrap(scanRecord, dataStart, dataEnd - dataStart)
                        .order(ByteOrder.LITTLE_ENDIAN);
                while (buffer.remaining() >= uuidSize) {
                    if (uuidSize == 16) {
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        uuids.add(new UUID(msb, lsb));
                    } else {
                        long shortUuid = uuidSize == 2 ? buffer.getShort() & 0xffffL
                                : buffer.getInt() & 0xffffffffL;
                        uuids.add(new UUID((shortUuid << 32) | 0x1000L, BASE_UUID_LSB));
                    }
                }
            }
            offset = dataEnd;
        }
        return new BleAdvertisedData(uuids);
    }

    /**
     * Drops the cached service list of the connection (hidden BluetoothGatt.refresh), then
     * discovers the services again.
     */
    public static void refreshGattAndDiscoverServicesAsync(BluetoothGatt gatt) {
        try {
            gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            MyLog.w(TAG, "refresh failed: " + e);
        }
        gatt.discoverServices();
    }

    /**
     * Removes the bond with the device (hidden BluetoothDevice.removeBond).
     */
    public static void unpair(BluetoothDevice device) {
        try {
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            MyLog.w(TAG, "unpair failed: " + e);
        }
    }

    public static boolean isBLESupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBLEEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
