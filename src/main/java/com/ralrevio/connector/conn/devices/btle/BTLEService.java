/*
 * Wraps a platform GATT service after recognising it by the 16-bit code inside its UUID, and
 * exposes only the characteristics that BTLECharacteristic can model. The factory create reads the
 * code from the UUID string, looks it up in Type's static table and builds the wrapper only when a
 * type matches; otherwise it returns null. The constructor converts each characteristic once, so
 * later calls to getCharacteristics share that fixed collection.
 */
package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.SparseArray;

import com.ralrevio.common.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

public class BTLEService {

    /**
     * Supported GATT service types
     */
    public static enum Type {
        GENERAL(0x1800),
        GENERIC(0x1801),
        DEVICE(0x180A),
        BATTERY(0x180F),
        HEARTRATE(0x180D),
        LINK_LOSS(0x1803),
        TX_POWER(0x1804),
        THERMOMETER(0x1809),
        BLOOD_PRESSURE(0x1810),
        BLOOD_GLUCOSE(0x1808),
        CYC_SPEED_CADENCE(0x1816),
        CYC_POWER_METER(0x1818),
        RUN_SPEED_CADENCE(0x1814),

        FIRMWARE(0xEE01),
        DISPLAY(0xEE02),
        DATA_TRANSFER(0xEE03),
        SCALE(0x1901),

        IMMEDIATE_ALERT(0x1802),
        NORDIC_DFU(0x1530),
        MAGELLAN_ECHO_FIT(0x1010),
        ;

        /**
         * Filled once by the static block, so fromCode is a map lookup; a code with no entry
         * returns null.
         */
        private static final SparseArray<Type> typesByCode = new SparseArray<>();

        static {
            for (Type type : Type.values()) {
                typesByCode.put(type.getCode(), type);
            }
        }

        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }


        public static Type fromCode(int code) {
            return typesByCode.get(code);
        }
    }

    public static enum Type2 {;


    }

    public static BTLEService create(BluetoothGattService service) {
        try {
            // Characters 4 to 7 of the UUID string hold the 16-bit short code:
            // "0000180d-0000-1000-8000-00805f9b34fb" gives "180d", parsed as hex to 0x180D, which
            // maps to HEARTRATE.
            final String uuid = service.getUuid().toString().substring(4, 8);
            final int code = Integer.parseInt(uuid, 16);
            final Type type = Type.fromCode(code);

            // Services whose code is not in Type are skipped by returning null, so callers must
            // null-check.
            if (type != null) {
                return new BTLEService(service, type);
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private final Logger logger;

    private final BluetoothGattService gattService;
    private final Type type;
    private final Collection<BTLECharacteristic> characteristics;


    private BTLEService(BluetoothGattService service, Type type) {
        this.gattService = service;
        this.type = type;
        this.logger = new Logger("BTLEService " + type);

        logger.d("alloc-construct");

        final Collection<BTLECharacteristic> chars = new ArrayList<>();

        // Characteristics that BTLECharacteristic.create rejects are logged and left out, so the
        // collection may be smaller than the platform's list.
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            BTLECharacteristic characteristic = BTLECharacteristic.create(c);
            if (characteristic != null) {
                chars.add(characteristic);
            } else {
                logger.w("Unsupported characteristic " + c.getUuid());
            }
        }

        // Wrapped read-only so callers cannot add or remove characteristics after construction.
        this.characteristics = Collections.unmodifiableCollection(chars);

    }

    public Collection<BTLECharacteristic> getCharacteristics() {
        return characteristics;
    }

    public Type getType() {
        return type;
    }

    public UUID getUuid() {
        return gattService.getUuid();
    }

    public BluetoothGattService getService() {
        return gattService;
    }

    @Override
    public String toString() {
        return type.toString();
    }

}
