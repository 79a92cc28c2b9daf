package com.yf.gattlib.client.transaction;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.FirmwareSourceException;
import com.yf.gattlib.exception.GattCharNotWrittenException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Sends the callback's firmware: a TRANSFER_FIRMWARE command, then, on each answer of the device,
 * one frame as ChangeDialTransaction sends a dial: a TRANSFER_FIRMWARE_FAME command with the
 * number of packets, then the frame's bytes in 16-byte packets, packetInterval ms apart.
 * A transferType other than 0 uses the _EX commands.
 */
public class TransferFirmwareTransaction extends BaseTransaction {

    private static final int PACKET_SIZE = 16;
    private static final int FRAME_SIZE = PACKET_SIZE * 16;

    private final TransferFirmwareCallback mCallback;
    private final int mPacketInterval;
    private final boolean mEx;

    private byte[] mFirmware;
    private int mSent;

    public TransferFirmwareTransaction(TransferFirmwareCallback cb, int packetInterval, byte transferType) {
        mCallback = cb;
        mPacketInterval = packetInterval;
        mEx = transferType != 0;
    }

    @Override
    public void onStart() throws DeviceTransactionException {
        mCallback.onStart();
        try {
            InputStream in = mCallback.getFirmware();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                mFirmware = out.toByteArray();
            } finally {
                in.close();
            }
            mSent = 0;
            GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(YFProtocolUtil.obtainCommand(
                    YFProtocol.Head.H2DR, mEx ? YFProtocol.HostCmd.TRANSFER_FIRMWARE_EX : YFProtocol.HostCmd.TRANSFER_FIRMWARE, 0, 0));
        } catch (FirmwareSourceException | IOException | GattCharNotWrittenException e) {
            throw new DeviceTransactionException(e);
        }
    }

    @Override
    public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {
        if (mSent >= mFirmware.length) {
            mCallback.onFinished();
            return false;
        }
        byte[] frame = Arrays.copyOfRange(mFirmware, mSent, Math.min(mSent + FRAME_SIZE, mFirmware.length));
        try {
            GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR,
                    mEx ? YFProtocol.HostCmd.TRANSFER_FIRMWARE_FAME_EX : YFProtocol.HostCmd.TRANSFER_FIRMWARE_FAME,
                    (frame.length + PACKET_SIZE - 1) / PACKET_SIZE, 0));
            GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(frame, PACKET_SIZE, mPacketInterval);
        } catch (GattCharNotWrittenException e) {
            throw new DeviceTransactionException(e);
        }
        mSent += frame.length;
        mCallback.onProgress(mSent, mFirmware.length);
        return true;
    }

    @Override
    public void onCancel() {
        mCallback.onError();
    }

    @Override
    public void onTimeout() {
        mCallback.onError();
    }

    @Override
    public void onBusy(DeviceTransactionException e) {
        mCallback.onError();
    }

    @Override
    public void onError(DeviceTransactionException e) {
        mCallback.onError();
    }
}
