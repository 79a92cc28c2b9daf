package com.yf.gattlib.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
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

    /**
     * Reads the 16-bit (AD types 0x02, 0x03) and 128-bit (0x06, 0x07) service UUID lists of a
     * scan record.
     *
     * @return the UUIDs found (possibly none), or null when there is no scan record.
     */
    public static BleAdvertisedData parseAdertisedData(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        List<UUID> uuids = new ArrayList<UUID>();
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 1) {
            int length = buffer.get() & 0xff;
            if (length == 0 || length > buffer.remaining()) {
                break;
            }
            int type = buffer.get();
            int end = buffer.position() + length - 1;
            int size = type == 0x02 || type == 0x03 ? 2 : type == 0x06 || type == 0x07 ? 16 : 0;
            while (size > 0 && end - buffer.position() >= size) {
                if (size == 2) {
                    // Put into the Bluetooth base UUID.
                    uuids.add(new UUID(((buffer.getShort() & 0xffffL) << 32) | 0x1000L, 0x800000805F9B34FBL));
                } else {
                    long lsb = buffer.getLong();
                    uuids.add(new UUID(buffer.getLong(), lsb));
                }
            }
            buffer.position(end);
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
        } catch (ReflectiveOperationException e) {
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
        } catch (ReflectiveOperationException e) {
            MyLog.w(TAG, "unpair failed: " + e);
        }
    }

    public static boolean isBLESupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBLEEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
