/*
 * Stand-in for the Echo fitness band, the Bluetooth LE device the app pairs with, which can't be had
 * here. It sits behind Robolectric's Bluetooth shadows: it advertises with its name (a scan result on
 * the adapter's LE scanner), accepts GATT connections (ShadowBluetoothDevice's connection
 * interceptor), exposes the Echo's services and characteristics (EchoFit service with its control
 * point and the connection control point, display, data transfer, firmware, device information,
 * generic access), answers reads from the characteristics' values, and answers writes with
 * notifications through a wrapper around the app's GATT callback, only while the app has turned
 * notifications on (CCCD). Built in: the connection confirmation (accepted, or refused when told)
 * and the device information. EFCP requests on the EchoFit control point go to per-opcode handlers,
 * writes on other characteristics to per-characteristic handlers: later parts register their own
 * (setting, files, display, firmware) without changing this class.
 */
package com.quadador.magellanactive.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

public final class EchoBandStandIn {

    /** A write the band received, on one characteristic or for one EFCP opcode (the whole request). */
    public interface Handler {
        void onWrite(EchoBandStandIn band, byte[] value);
    }

    // UUIDs: standard 16-bit codes, the vendor base, the Nordic DFU base.
    public static UUID sig(int code) {
        return UUID.fromString(String.format(Locale.US, "0000%04X-0000-1000-8000-00805F9B34FB", code));
    }

    public static UUID vendor(int code) {
        return UUID.fromString(String.format(Locale.US, "A026%04X-0A7D-4AB3-97FA-F1500F9FEB8B", code));
    }

    public static UUID nordic(int code) {
        return UUID.fromString(String.format(Locale.US, "0000%04X-1212-EFDE-1523-785FEABCD123", code));
    }

    public static final UUID CCCD = sig(0x2902);
    public static final UUID GENERIC_ACCESS = sig(0x1800), DEVICE_NAME = sig(0x2A00);
    public static final UUID DEVICE_INFORMATION = sig(0x180A), SERIAL_NUMBER = sig(0x2A25), FIRMWARE_REVISION = sig(0x2A26);
    public static final UUID ECHOFIT_SERVICE = vendor(0x1010), ECHOFIT_CONTROL_POINT = vendor(0x1020),
            CONNECTION_CONTROL_POINT = vendor(0x1030);
    public static final UUID FIRMWARE_SERVICE = vendor(0xEE01), FIRMWARE_CONTROL_POINT = vendor(0xEE11);
    public static final UUID DISPLAY_SERVICE = vendor(0xEE02), DISPLAY_CONTROL_POINT = vendor(0xEE12);
    public static final UUID DATA_TRANSFER_SERVICE = vendor(0xEE03), DATA_TRANSFER_CONTROL_POINT = vendor(0xEE13);
    public static final UUID NORDIC_DFU_SERVICE = nordic(0x1530), NORDIC_DFU_CONTROL_POINT = nordic(0x1531),
            NORDIC_DFU_PACKET = nordic(0x1532);

    /** EFCP: responses {@code FE <op> <result> [payload]}, events {@code FD <evt> ...}. */
    public static final int EFCP_RESPONSE = 0xFE, EFCP_EVENT = 0xFD;
    public static final int SUCCESS = 0x01, OPCODE_NOT_SUPPORTED = 0x02, INVALID_PARAMETER = 0x03, OPERATION_FAILED = 0x04;
    /** Key for {@link #onEfcp}: an empty write on the EchoFit control point. */
    public static final int EFCP_EMPTY_WRITE = 0x100;

    /** Connection confirmation: {@code 01 <role> <app UUID 16>} → {@code FE 01 <result>}. */
    public static final int CONFIRM_OPCODE = 0x01, CONFIRM_ACCEPTED = 0x01, CONFIRM_REJECTED = 0x05;

    public static final String NAME = "Echo";
    public static final String ADDRESS = "C4:BE:84:EC:40:01";

    private final BluetoothDevice device;
    private final android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
    private final Map<UUID, Handler> writeHandlers = new HashMap<>();
    private final Map<Integer, Handler> efcpHandlers = new HashMap<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final Set<UUID> notifying = new HashSet<>();
    private Supplier<List<BluetoothGattService>> database = this::echoDatabase;
    private BluetoothGatt link;
    private boolean inRange = true;

    // The band's own state.
    private String name = NAME;
    private String firmwareRevision = "1.2.8";
    private String serialNumber = "ECHO00012345";
    private int confirmResult = CONFIRM_ACCEPTED;
    private UUID confirmedApp;
    private final EchoBandSettings settings;
    private final EchoBandFiles files;

    /** Puts a band in range of this host's Bluetooth adapter: it advertises from now on. */
    public static EchoBandStandIn inRange() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        EchoBandStandIn band = new EchoBandStandIn(adapter.getRemoteDevice(ADDRESS));
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(2);
        adv.write(ScanRecord.DATA_TYPE_FLAGS);
        adv.write(0x06); // LE general discoverable, no BR/EDR
        adv.write(name.length + 1);
        adv.write(ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE);
        adv.write(name, 0, name.length);
        ScanResult result = new ScanResult(band.device, ScanRecord.parseFromBytes(adv.toByteArray()), -60,
                SystemClock.elapsedRealtimeNanos());
        // The shadow scanner hands its results to each scan when it starts.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        return band;
    }

    private EchoBandStandIn(BluetoothDevice device) {
        this.device = device;
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        onWrite(CONNECTION_CONTROL_POINT, (band, value) -> band.onConnectionControlPoint(value));
        onWrite(ECHOFIT_CONTROL_POINT, (band, value) -> band.onEfcpWrite(value));
        settings = new EchoBandSettings(this);
        files = new EchoBandFiles(this);
        EchoBandDfu.install(this);
    }

    // ---- hooks ---------------------------------------------------------------------------------

    /** Handles every write on this characteristic (replaces the built-in one, if any). */
    public void onWrite(UUID characteristic, Handler handler) {
        writeHandlers.put(characteristic, handler);
    }

    /** Handles EFCP requests with this first byte (or {@link #EFCP_EMPTY_WRITE}); others get OPCODE_NOT_SUPPORTED. */
    public void onEfcp(int opcode, Handler handler) {
        efcpHandlers.put(opcode, handler);
    }

    /** What the band exposes from the next connection on (default: {@link #echoDatabase}). */
    public void setGattDatabase(Supplier<List<BluetoothGattService>> database) {
        this.database = database;
    }

    /** Leaves this characteristic out of the database from the next connection on. */
    public void hide(UUID characteristic) {
        hidden.add(characteristic);
    }

    public void refuseConfirmation() {
        confirmResult = CONFIRM_REJECTED;
    }

    public void setDeviceInfo(String name, String firmwareRevision, String serialNumber) {
        this.name = name;
        this.firmwareRevision = firmwareRevision;
        this.serialNumber = serialNumber;
    }

    /** Profile, goals, alarms, alerts and display: the band answers them by default. */
    public EchoBandSettings settings() {
        return settings;
    }

    /** The activity files the band recorded: listed, streamed and deleted on request. */
    public EchoBandFiles files() {
        return files;
    }

    /** The firmware the band runs from its next connection on (its firmware revision). */
    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The app UUID of the last accepted confirmation, or null. */
    public UUID getConfirmedApp() {
        return confirmedApp;
    }

    public boolean isConnected() {
        return link != null;
    }

    // ---- link ----------------------------------------------------------------------------------

    /** The link drops as when the band restarts; the band stays in range, so the app may connect again. */
    public void dropLink() {
        BluetoothGatt gatt = link;
        link = null;
        notifying.clear();
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(ADDRESS);
        }
    }

    /** The band leaves: a scan no longer finds it, the link drops and connection attempts go unanswered. */
    public void goOutOfRange() {
        inRange = false;
        // The shadow scanner has no call that withdraws a result, so the band's is taken out of its set.
        Set<ScanResult> results = ReflectionHelpers.getField(
                shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults");
        results.removeIf(result -> result.getDevice().equals(device));
        dropLink();
    }

    private void onNewGattConnection(BluetoothGatt gatt) {
        if (!inRange) {
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : database.get()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
        }
        shadow.setGattCallback(new Peer(shadow.getGattCallback()));
        // The link comes up after connectGatt has returned, as on a device.
        main.post(() -> {
            if (inRange && !shadow.isClosed()) {
                link = gatt;
                notifying.clear();
                shadow.notifyConnection(ADDRESS);
            }
        });
    }

    // ---- GATT database -------------------------------------------------------------------------

    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int CONTROL_POINT = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    /** The Echo's services: EchoFit, display, data transfer, firmware, device information, generic access. */
    public List<BluetoothGattService> echoDatabase() {
        return Arrays.asList(
                service(GENERIC_ACCESS, characteristic(DEVICE_NAME, READ, name)),
                service(DEVICE_INFORMATION, characteristic(SERIAL_NUMBER, READ, serialNumber),
                        characteristic(FIRMWARE_REVISION, READ, firmwareRevision)),
                service(ECHOFIT_SERVICE, characteristic(ECHOFIT_CONTROL_POINT, CONTROL_POINT, null),
                        characteristic(CONNECTION_CONTROL_POINT, CONTROL_POINT, null)),
                service(DISPLAY_SERVICE, characteristic(DISPLAY_CONTROL_POINT, CONTROL_POINT, null)),
                service(DATA_TRANSFER_SERVICE, characteristic(DATA_TRANSFER_CONTROL_POINT, CONTROL_POINT, null)),
                service(FIRMWARE_SERVICE, characteristic(FIRMWARE_CONTROL_POINT, CONTROL_POINT, null)));
    }

    /** A primary service with those characteristics, less the hidden ones. */
    public BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) {
            if (!hidden.contains(c.getUuid())) {
                service.addCharacteristic(c);
            }
        }
        return service;
    }

    /** A characteristic; notifying ones get a CCCD; a string value is what reads return. */
    public static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        if (value != null) {
            c.setValue(value.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    // ---- traffic -------------------------------------------------------------------------------

    /** Notifies the value on this characteristic of the current link, if the app turned notifications on. */
    public boolean send(UUID characteristic, byte[] value) {
        BluetoothGatt gatt = link;
        if (gatt == null || !notifying.contains(characteristic)) {
            return false;
        }
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic c = service.getCharacteristic(characteristic);
            if (c != null) {
                c.setValue(value);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value.clone());
                return true;
            }
        }
        return false;
    }

    /** Notifies on the EchoFit control point: raw bytes (ints, one per byte). */
    public boolean efcpSend(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        return send(ECHOFIT_CONTROL_POINT, value);
    }

    /** Notifies {@code FE <op> <result> <payload>} on the EchoFit control point. */
    public boolean efcpReply(int opcode, int result, byte... payload) {
        byte[] value = new byte[3 + payload.length];
        value[0] = (byte) EFCP_RESPONSE;
        value[1] = (byte) opcode;
        value[2] = (byte) result;
        System.arraycopy(payload, 0, value, 3, payload.length);
        return send(ECHOFIT_CONTROL_POINT, value);
    }

    private void onEfcpWrite(byte[] value) {
        int opcode = value.length == 0 ? EFCP_EMPTY_WRITE : value[0] & 0xFF;
        Handler handler = efcpHandlers.get(opcode);
        if (handler != null) {
            handler.onWrite(this, value);
        } else if (opcode != EFCP_EMPTY_WRITE) {
            efcpReply(opcode, OPCODE_NOT_SUPPORTED);
        }
    }

    private void onConnectionControlPoint(byte[] value) {
        int opcode = value.length > 0 ? value[0] & 0xFF : -1;
        if (opcode != CONFIRM_OPCODE) {
            send(CONNECTION_CONTROL_POINT, new byte[] {(byte) EFCP_RESPONSE, (byte) opcode, OPCODE_NOT_SUPPORTED});
            return;
        }
        int result = value.length == 18 ? confirmResult : INVALID_PARAMETER;
        if (result == CONFIRM_ACCEPTED) {
            ByteBuffer app = ByteBuffer.wrap(value, 2, 16);
            confirmedApp = new UUID(app.getLong(), app.getLong());
        }
        send(CONNECTION_CONTROL_POINT, new byte[] {(byte) EFCP_RESPONSE, CONFIRM_OPCODE, (byte) result});
    }

    /**
     * Sits between the shadow GATT and the app's callback: passes everything on, and hands each
     * completed write to its handler afterwards (posted, so the app sees the write complete before
     * the answer), and follows the app's CCCD writes.
     */
    private final class Peer extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Peer(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED && gatt == link) {
                link = null; // the app let go of the link
                notifying.clear();
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(gatt, c, value, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(gatt, c, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() != null ? c.getValue().clone() : new byte[0];
            app.onCharacteristicWrite(gatt, c, status);
            Handler handler = writeHandlers.get(c.getUuid());
            if (handler != null) {
                main.post(() -> {
                    if (gatt == link) {
                        handler.onWrite(EchoBandStandIn.this, value);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(gatt, c, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            if (gatt == link && CCCD.equals(d.getUuid()) && d.getValue() != null && d.getValue().length > 0) {
                if ((d.getValue()[0] & 0x03) != 0) {
                    notifying.add(d.getCharacteristic().getUuid());
                } else {
                    notifying.remove(d.getCharacteristic().getUuid());
                }
            }
            app.onDescriptorWrite(gatt, d, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(gatt, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor d, int status, byte[] value) {
            app.onDescriptorRead(gatt, d, status, value);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }
    }
}
