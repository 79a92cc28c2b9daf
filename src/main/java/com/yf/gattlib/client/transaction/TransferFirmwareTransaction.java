package com.yf.gattlib.client.transaction;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.FirmwareSourceException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.Verifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Sends the firmware of the callback to the device. A header announces the meta data (firmware
 * size as an int and its crc16 as a short, little-endian, then the checksum); after the device's
 * answer the meta data is written; then the firmware goes in frames, one per device answer, each
 * a frame header (length, channel = frame index) followed by the bytes and their checksum.
 * transferType 0 uses TRANSFER_FIRMWARE / TRANSFER_FIRMWARE_FAME, any other value their _EX forms.
 */
public class TransferFirmwareTransaction extends BaseTransaction {

    private static final int META_LEN = 7;
    /** Firmware bytes per frame; with the checksum the length still fits the one-byte field. */
    private static final int FRAME_DATA_SIZE = 254;
    private static final int PACKET_SIZE = 20;

    private static final int STATE_WAITING_HEADER = 1;
    private static final int STATE_WAITING_META = 2;
    private static final int STATE_SENDING_FRAMES = 3;
    private static final int STATE_FINISHED = 4;

    private final TransferFirmwareCallback mCallback;
    private final int mPacketInterval;
    private final int mHeadCmd;
    private final int mFrameCmd;

    private int mState = STATE_FINISHED;
    private byte[] mFirmware;
    private int mSent;
    private int mFrameIndex;

    public TransferFirmwareTransaction(TransferFirmwareCallback cb, int packetInterval, byte transferType) {
        mCallback = cb;
        mPacketInterval = packetInterval;
        mHeadCmd = transferType == 0 ? YFProtocol.HostCmd.TRANSFER_FIRMWARE : YFProtocol.HostCmd.TRANSFER_FIRMWARE_EX;
        mFrameCmd = transferType == 0 ? YFProtocol.HostCmd.TRANSFER_FIRMWARE_FAME : YFProtocol.HostCmd.TRANSFER_FIRMWARE_FAME_EX;
    }

    @Override
    public long onGetLiveTime() {
        return 10 * 60 * 1000;
    }

    @Override
    public void onStart() throws DeviceTransactionException {
        mCallback.onStart();
        mFirmware = readFirmware();
        mSent = 0;
        mFrameIndex = 0;
        write(YFProtocolUtil.obtainCommand("H2DR", mHeadCmd, META_LEN, 0));
        mState = STATE_WAITING_HEADER;
    }

    @Override
    public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {
        switch (mState) {
            case STATE_WAITING_HEADER:
                ByteBuffer bb = ByteBuffer.allocate(META_LEN);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                bb.putInt(mFirmware.length);
                bb.putShort(YFProtocolUtil.crc16(mFirmware, mFirmware.length, (short) 0xFFFF));
                byte[] meta = bb.array();
                Verifier.addChecksumToEnd(meta);
                write(meta);
                mState = STATE_WAITING_META;
                return true;
            case STATE_WAITING_META:
                mState = STATE_SENDING_FRAMES;
                sendFrame();
                return true;
            case STATE_SENDING_FRAMES:
                mCallback.onProgress(mSent, mFirmware.length);
                if (mSent < mFirmware.length) {
                    sendFrame();
                    return true;
                }
                mState = STATE_FINISHED;
                mCallback.onFinished();
                return false;
            default:
                return false;
        }
    }

    private void sendFrame() throws DeviceTransactionException {
        int size = Math.min(FRAME_DATA_SIZE, mFirmware.length - mSent);
        byte[] frame = Arrays.copyOfRange(mFirmware, mSent, mSent + size + 1);
        Verifier.addChecksumToEnd(frame);
        write(YFProtocolUtil.obtainCommand("H2DR", mFrameCmd, frame.length, mFrameIndex));
        try {
            GattAppInstance.instance().getGattInstance().getGattClientManager()
                    .writeRx(frame, PACKET_SIZE, mPacketInterval);
        } catch (GattCharNotWrittenException e) {
            throw new DeviceTransactionException(e);
        }
        mSent += size;
        mFrameIndex++;
    }

    private byte[] readFirmware() throws DeviceTransactionException {
        InputStream in = null;
        try {
            in = mCallback.getFirmware();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (FirmwareSourceException e) {
            throw new DeviceTransactionException(e);
        } catch (IOException e) {
            throw new DeviceTransactionException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
    }

    private static void write(byte[] value) throws DeviceTransactionException {
        try {
            GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(value);
        } catch (GattCharNotWrittenException e) {
            throw new DeviceTransactionException(e);
        }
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
