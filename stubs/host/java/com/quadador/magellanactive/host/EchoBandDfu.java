/*
 * Stand-in for the Echo band's firmware update (its firmware control point and its Nordic legacy DFU
 * bootloader), which can't be had here; it works through EchoBandStandIn's hooks. On the firmware
 * control point the band answers GOTO_NORDIC_DFU_MODE ({@code 01} → {@code FE 01 01}) and restarts
 * into its bootloader on REBOOT ({@code 02}): the link drops and the band then shows only the DFU
 * service (control point and packet). The bootloader takes START_DFU + the image size (uint32 LE on
 * the packet characteristic), INIT_DFU_PARAMS + the image CRC (2 bytes LE on the packet characteristic),
 * RECEIVE_FIRMWARE_IMAGE + the image in packets, VALIDATE (CRC-16-CCITT of what it received against
 * that CRC), each answered {@code 10 <op> <status>} on the control point, and then ACTIVATE_AND_RESET
 * (a valid image: the band restarts as an Echo running it) or EXIT_DFU (the band restarts as an Echo
 * with its old firmware).
 * <p>
 * A firmware file, as the update server serves it, is the image followed by its CRC (2 bytes LE); the
 * image starts with "ECHOFW", its version, and a zero byte. {@link #image} makes one.
 */
package com.quadador.magellanactive.host;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.ralrevio.common.codecs.Crc16;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public final class EchoBandDfu {

    public static final int FCP_GOTO_NORDIC_DFU_MODE = 0x01, FCP_REBOOT = 0x02;
    public static final int START_DFU = 0x01, INIT_DFU_PARAMS = 0x02, RECEIVE_FIRMWARE_IMAGE = 0x03,
            VALIDATE_FIRMWARE = 0x04, ACTIVATE_AND_RESET = 0x05, EXIT_DFU = 0x06, RESPONSE = 0x10;
    public static final int DFU_SUCCESS = 0x01, DFU_INVALID_STATE = 0x02, DFU_NOT_SUPPORTED = 0x03, DFU_CRC_ERROR = 0x05;

    private static final String MAGIC = "ECHOFW";
    private static final int DFU_PROPERTIES = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    private final EchoBandStandIn band;

    // The bootloader's state: the request waiting for its data on the packet characteristic, and the image.
    private int awaiting = -1;
    private int size = -1;
    private int crc = -1;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private boolean valid;

    /** The band answers firmware updates from now on, running its current firmware revision. */
    public static EchoBandDfu install(EchoBandStandIn band) {
        return new EchoBandDfu(band);
    }

    private EchoBandDfu(EchoBandStandIn band) {
        this.band = band;
        band.onWrite(EchoBandStandIn.FIRMWARE_CONTROL_POINT, (b, v) -> onFirmwareControlPoint(v));
        band.onWrite(EchoBandStandIn.NORDIC_DFU_CONTROL_POINT, (b, v) -> onDfuControlPoint(v));
        band.onWrite(EchoBandStandIn.NORDIC_DFU_PACKET, (b, v) -> onDfuPacket(v));
    }

    /** A firmware file of this version: the image (about 1 kB), then its CRC. */
    public static byte[] image(String version) {
        byte[] image = new byte[1000 + version.length()];
        byte[] header = (MAGIC + version).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(header, 0, image, 0, header.length);
        for (int i = header.length + 1; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        int crc = crc16(image);
        byte[] file = Arrays.copyOf(image, image.length + 2);
        file[image.length] = (byte) crc;
        file[image.length + 1] = (byte) (crc >> 8);
        return file;
    }

    /** The DFU bootloader's services: generic access and the DFU service. */
    public List<BluetoothGattService> dfuDatabase() {
        return Arrays.asList(
                band.service(EchoBandStandIn.GENERIC_ACCESS,
                        EchoBandStandIn.characteristic(EchoBandStandIn.DEVICE_NAME, BluetoothGattCharacteristic.PROPERTY_READ, "DfuTarg")),
                band.service(EchoBandStandIn.NORDIC_DFU_SERVICE,
                        EchoBandStandIn.characteristic(EchoBandStandIn.NORDIC_DFU_CONTROL_POINT, DFU_PROPERTIES, null),
                        EchoBandStandIn.characteristic(EchoBandStandIn.NORDIC_DFU_PACKET, DFU_PROPERTIES, null)));
    }

    private void onFirmwareControlPoint(byte[] value) {
        int op = value.length > 0 ? value[0] & 0xFF : -1;
        if (op == FCP_GOTO_NORDIC_DFU_MODE) {
            band.send(EchoBandStandIn.FIRMWARE_CONTROL_POINT,
                    new byte[] {(byte) EchoBandStandIn.EFCP_RESPONSE, (byte) op, EchoBandStandIn.SUCCESS});
        } else if (op == FCP_REBOOT) {
            awaiting = -1;
            size = -1;
            crc = -1;
            received.reset();
            valid = false;
            restart(this::dfuDatabase);
        } else {
            band.send(EchoBandStandIn.FIRMWARE_CONTROL_POINT,
                    new byte[] {(byte) EchoBandStandIn.EFCP_RESPONSE, (byte) op, EchoBandStandIn.OPCODE_NOT_SUPPORTED});
        }
    }

    private void onDfuControlPoint(byte[] value) {
        int op = value.length > 0 ? value[0] & 0xFF : -1;
        switch (op) {
            case START_DFU:
            case INIT_DFU_PARAMS:
                awaiting = op;
                break;
            case RECEIVE_FIRMWARE_IMAGE:
                if (size <= 0 || crc < 0) {
                    reply(op, DFU_INVALID_STATE);
                } else if (received.size() >= size) {
                    reply(op, DFU_SUCCESS);
                } else {
                    awaiting = op;
                }
                break;
            case VALIDATE_FIRMWARE:
                valid = size > 0 && received.size() == size && crc16(received.toByteArray()) == crc;
                reply(op, valid ? DFU_SUCCESS : DFU_CRC_ERROR);
                break;
            case ACTIVATE_AND_RESET:
                if (valid) {
                    band.setFirmwareRevision(versionOf(received.toByteArray()));
                }
                restart(band::echoDatabase);
                break;
            case EXIT_DFU:
                restart(band::echoDatabase);
                break;
            default:
                reply(op, DFU_NOT_SUPPORTED);
                break;
        }
    }

    private void onDfuPacket(byte[] value) {
        if (awaiting == START_DFU && value.length == 4) {
            size = (value[0] & 0xFF) | (value[1] & 0xFF) << 8 | (value[2] & 0xFF) << 16 | (value[3] & 0xFF) << 24;
            received.reset();
            awaiting = -1;
            reply(START_DFU, DFU_SUCCESS);
        } else if (awaiting == INIT_DFU_PARAMS && value.length == 2) {
            crc = (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
            awaiting = -1;
            reply(INIT_DFU_PARAMS, DFU_SUCCESS);
        } else if (size > 0 && received.size() < size) {
            received.write(value, 0, Math.min(value.length, size - received.size()));
            if (received.size() == size && awaiting == RECEIVE_FIRMWARE_IMAGE) {
                awaiting = -1;
                reply(RECEIVE_FIRMWARE_IMAGE, DFU_SUCCESS);
            }
        }
    }

    private void reply(int op, int status) {
        band.send(EchoBandStandIn.NORDIC_DFU_CONTROL_POINT, new byte[] {(byte) RESPONSE, (byte) op, (byte) status});
    }

    /** The band restarts: the link drops and it comes back with these services. */
    private void restart(Supplier<List<BluetoothGattService>> database) {
        band.setGattDatabase(database);
        band.dropLink();
    }

    /** The version an image carries after "ECHOFW", up to its zero byte. */
    private static String versionOf(byte[] image) {
        int end = MAGIC.length();
        while (end < image.length && image[end] != 0) {
            end++;
        }
        return new String(image, MAGIC.length(), end - MAGIC.length(), StandardCharsets.US_ASCII);
    }

    private static int crc16(byte[] data) {
        return new Crc16().addBytes(data).finish();
    }
}
