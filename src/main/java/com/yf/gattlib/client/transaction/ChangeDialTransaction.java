/*
 * Pushes a dial image to the device over the GATT RX stream, as a state machine driven by the
 * replies that reach onGetValue. onStart opens the stream and sends a start command. When the
 * device echoes it, the image is read into memory and a metadata block with its size and CRC is
 * sent. Each frame is then announced with a packet-count command and, once the device
 * acknowledges, written in 16-byte packets. indexState, the frame counters and mDialBuffer are
 * shared by the reply handler and the helpers, each reply first cancels the pending timeout, and
 * the end paths report through OnChangeDialListener and call close().
 */
package com.yf.gattlib.client.transaction;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.client.stream.CharStream;
import com.yf.gattlib.db.daliy.modes.DialModel;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.DialSourceException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.MyLog;
import com.yf.gattlib.utils.TimeoutHelper;
import com.yf.gattlib.utils.Verifier;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressLint("HandlerLeak")
public class ChangeDialTransaction extends BaseTransaction {
    /**
     * States of the transfer; indexState holds one of them, and onGetValue switches on it to
     * decide how to read the next reply.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_WAITING_UPDATE_RESPONSE = 1;
    private static final int STATE_AFTER_SENDING_FRAME_META = 2;
    private static final int STATE_WAITING_SENDING_FRAME_DATA = 3;
    private static final int STATE_SENDING_FRAME = 4;
    private static final int STATE_AFTER_SENDING_ONE_FREME = 5;
    private static final int STATE_SENDING_OVER = 6;

    /**
     * 发送包的大少
     */
    private final int PACKET_SIZE = 16;
    /**
     * 一帧中的包的个数
     */
    private final int PACKET_NUM_IN_FRAME = 16;
    /**
     * Bytes per frame: 16 packets of 16 bytes gives 256.
     */
    private final int FRAME_SIZE = PACKET_SIZE * PACKET_NUM_IN_FRAME;

    /**
     * mLastFrameIndex is mNumOfFrame - 1 and mCurFrame counts frames already written from 0; both
     * are set in loadDial.
     */
    private int mLastFrameIndex;
    private int mNumOfFrame;
    private int mCurFrame;
    private int mDialSize;
    /**
     * CRC16 over the mDialSize image bytes, computed in loadDial and sent in the metadata block.
     */
    private short mDialCrc16;
    /**
     * Image bytes limited to mDialSize and rewound; sendOneFrame consumes them in order, so the
     * buffer position marks how much has been sent.
     */
    private ByteBuffer mDialBuffer;

    private int indexState;

    private CharStream charStream;

    private DialModel dialModel;
    private OnChangeDialListener onChangeDialListener;

    /**
     * Dial index written into the metadata and passed to onProgressChange; compared with
     * numForDials to decide whether a timeout or a finished transfer starts again.
     */
    private int curIndexDial = 0;
    /**
     * Delay in ms before the Handler calls onStart again from STATE_SENDING_OVER.
     */
    private int SLEEP_TIME = 6000;
    // 包与包之间的间隔
    private int PACKET_INTERVAL_TIME = 5;
    /**
     * Id of this transaction's registration in TimeoutHelper; postTimeoutListener and
     * removeTimeoutListener must use the same id.
     */
    private int INDEX_FRAME_TIME_OUT = 102445;
    private int POST_TIME_OUT = 30 * 1000;
    /**
     * Set to 1 by the constructor; it scales the live time and bounds curIndexDial checks.
     */
    private int numForDials = 0;

    public ChangeDialTransaction(DialModel dialModel,
                                 OnChangeDialListener onChangeDialListener, int PACKET_INTERVAL_TIME, int curIndexDial) {
        this.dialModel = dialModel;
        this.curIndexDial = curIndexDial;
        this.onChangeDialListener = onChangeDialListener;
        this.PACKET_INTERVAL_TIME = PACKET_INTERVAL_TIME;
        numForDials = 1;
    }

    @Override
    public long onGetLiveTime() {
        MyLog.i("onGetLiveTime = " + numForDials);
        // Live time grows by two minutes per dial, so with numForDials 1 it is 120000 ms.
        return 2 * 60 * 1000 * numForDials;
    }

    @Override
    public void onStart() throws DeviceTransactionException {
        MyLog.i("1. onStart");
        // The length argument 14 equals the byte size of the block that sendDialMeta builds.
        byte[] cmd = YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR,
                YFProtocol.HostCmd.SEND_WATCH_START, (short) 14, (byte) 0);

        // close() nulls the stream, so a restart after a finished or failed transfer opens a new
        // one.
        if (charStream == null) {
            charStream = GattAppInstance.instance().getGattInstance().getGattClientManager().openRxStream();
        }
        try {
            if (onChangeDialListener != null) {
                onChangeDialListener.onChangeDialStart();
            }
            MyLog.i("1.1 cmd = " + MyLog.byteArrayToHex(cmd));
            // Armed before the write so that a missing reply within POST_TIME_OUT leads to the
            // retry or timeout path.
            postTimeoutListener();
            charStream.write(cmd);
            // Set only after the write succeeds; a failed write is rethrown as
            // DeviceTransactionException and leaves the state unchanged.
            indexState = STATE_WAITING_UPDATE_RESPONSE;
        } catch (GattCharNotWrittenException e) {
            throw new DeviceTransactionException(e);
        }
    }

    @Override
    public boolean onGetValue(byte[] value, Object... objects) throws DeviceTransactionException {
        boolean again = true;
        MyLog.i("onGetValue value = " + MyLog.byteArrayToHex(value));
        // Any reply cancels the pending timeout; only onStart and sendOneFrame arm it again.
        removeTimeoutListener();
        switch (indexState) {
            // The device echoes the start command. The image is then loaded and its metadata sent,
            // and any exception from loading or writing is reported through handleError and
            // rethrown.
            case STATE_WAITING_UPDATE_RESPONSE: { // 2. SEND_WATCH_PANEL_META
                int code = YFProtocolUtil.getCommandCode(value);
                MyLog.i("2. SEND_WATCH_PANEL_META");
                if (YFProtocol.HostCmd.SEND_WATCH_START == code) {
                    try {
                        loadDial();
                        sendDialMeta();
                        indexState = STATE_AFTER_SENDING_FRAME_META;
                    } catch (Exception e) {
                        handleError();
                        throw new DeviceTransactionException(e);
                    }
                } else {
                    handleError();
                    again = false;
                }
                break;
            }
            // The device acknowledges the metadata with the start code again, which leads to the
            // announcement of the first frame.
            case STATE_AFTER_SENDING_FRAME_META: {
                int code = YFProtocolUtil.getCommandCode(value);
                MyLog.i("4. STATE_AFTER_SENDING_FRAME_META ");
                if (YFProtocol.HostCmd.SEND_WATCH_START == code) {
                    // 5 .send one frame
                    try {
                        requestSendingOneFrame();
                        indexState = STATE_WAITING_SENDING_FRAME_DATA;
                    } catch (GattCharNotWrittenException e) {
                        handleError();
                        throw new DeviceTransactionException(e);
                    }
                } else {
                    MyLog.e("4.1 STATE_AFTER_SENDING_FRAME_META code = " + code);
                    handleError();
                    again = false;
                }
                break;
            }
            case STATE_WAITING_SENDING_FRAME_DATA: { // 5. STATE_WAITING_SENDING_FRAME_DATA
                int code = YFProtocolUtil.getCommandCode(value);
                MyLog.i("5. STATE_WAITING_SENDING_FRAME_DATA code = " + code);
                // The device answers a frame announcement with the panel-data code, and the frame
                // bytes follow.
                if (YFProtocol.HostCmd.UPDATE_WATCH_PANEL_DATA == code) {
                    indexState = STATE_SENDING_FRAME;
                    try {
                        sendOneFrame();
                        MyLog.i("5.1 TotalNumFrame = " + mNumOfFrame + ", curIndexFrame = " + mCurFrame);
                        if (onChangeDialListener != null) {
                            // Reports the total frame count and the index of the frame just
                            // written, before the increment, so the last call for 3 frames is (3,
                            // 2).
                            onChangeDialListener.onProgressChange(mNumOfFrame, mCurFrame, this.curIndexDial);
                        }
                        mCurFrame++;
                        // For a 600-byte image, indices 0..2 are sent; after index 2, mCurFrame
                        // becomes 3, which is greater than 2, so the counters are cleared, the
                        // stream is closed and success is reported.
                        if (mCurFrame > mLastFrameIndex) { // send over
                            mDialBuffer = null;
                            mDialCrc16 = 0;
                            mNumOfFrame = 0;
                            mCurFrame = 0;
                            close();
                            if (onChangeDialListener != null) {
                                onChangeDialListener.onChangeDialSuccees();
                            }
                            again = false;
                        } else {
                            // Waits for the device's reply to this frame before announcing the
                            // next one.
                            indexState = STATE_AFTER_SENDING_ONE_FREME;
                        }
                    } catch (GattCharNotWrittenException e) {
                        MyLog.e("5.1 出错了 ");
                        handleError();
                        throw new DeviceTransactionException(e);
                    }
                } else {
                    handleError();
                    again = false;
                }
                break;
            }
            case STATE_AFTER_SENDING_ONE_FREME: { // 6. STATE_AFTER_SENDING_ONE_FREME
                // Any reply after a frame, whatever its code, triggers the next announcement.
                MyLog.i("6. STATE_AFTER_SENDING_ONE_FREME");
                // 5 .send one frame
                try {
                    requestSendingOneFrame();
                    indexState = STATE_WAITING_SENDING_FRAME_DATA;
                } catch (GattCharNotWrittenException e) {
                    handleError();
                    throw new DeviceTransactionException(e);
                }
                break;
            }
            case STATE_SENDING_OVER: {
                MyLog.i("7. STATE_SENDING_OVER");
                // When more dials remain, a thread sleeps SLEEP_TIME and posts to the handler,
                // which calls onStart; again stays true so that replies keep arriving here.
                if (this.curIndexDial < this.numForDials) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {

                                sleep(SLEEP_TIME);
                                Message msg = Message.obtain();
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    if (onChangeDialListener != null) {
                        onChangeDialListener.onChangeDialSuccees();
                    }
                    again = false;
                }
                break;
            }
            // Replies in STATE_ERROR, STATE_SENDING_FRAME or any other state end the transaction.
            default:
                again = false;
                break;
        }
        return again;
    }

    @Override
    public void onCancel() {
        MyLog.i("Change dail transaction on cancel " + onChangeDialListener);
        if (onChangeDialListener != null) {
            onChangeDialListener.onChangeDialFail();
        }
        close();
    }

    @Override
    public void onTimeout() {
        // Releases the stream and the timeout before the listener hears of the timeout.
        close();
        if (onChangeDialListener != null) {
            onChangeDialListener.onChangeTimeout();
        }
    }

    /**
     * Reads the whole dial stream into a heap buffer that grows by one fixed step each time the
     * next chunk would not fit, then derives size, frame count and CRC. When dialModel is null,
     * none of the fields are touched.
     */
    private void loadDial() throws DialSourceException {

        if (dialModel != null) {
            InputStream in = null;
            ByteBuffer cache = ByteBuffer.allocate(0xEA60 / 15 * 15);
            byte[] buffer = new byte[4096];
            int readed;
            try {
                in = dialModel.getDialStream(dialModel.getLocalPath());
                // A read that returns 0 or -1 ends the loop.
                while ((readed = in.read(buffer)) > 0) {
                    if (cache.remaining() < readed) {
                        ByteBuffer temp = ByteBuffer.allocate(cache.capacity() + 0xEA60 / 15 * 15);
                        // Only the written prefix, up to the position, is copied into the larger
                        // buffer.
                        temp.put(cache.array(), 0, cache.position());
                        cache = temp;
                    }
                    cache.put(buffer, 0, readed);
                }
                mDialSize = cache.position();
                // The frame count is the ceiling of size divided by FRAME_SIZE: 600 bytes gives 2
                // full frames with 88 bytes left over, so 3.
                mNumOfFrame = mDialSize / FRAME_SIZE;
                if ((mDialSize % FRAME_SIZE) > 0) {
                    mNumOfFrame++;
                }
                mCurFrame = 0;
                // An empty image gives 0 frames and a last index of -1.
                mLastFrameIndex = mNumOfFrame - 1;
                byte[] dialData = cache.array();
                // The CRC covers only the mDialSize bytes read, not the unused capacity.
                mDialCrc16 = YFProtocolUtil.crc16(dialData, mDialSize,
                        (short) 0xFFFF);
                // Limit to the written size and rewind before handing it out
                cache.limit(cache.position());
                cache.rewind();
                mDialBuffer = cache;
            } catch (IOException e) {
                MyLog.e("IOException");
                throw new DialSourceException(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        MyLog.tr(e);
                    }
                }
            }
        }
    }

    /**
     * Takes up to FRAME_SIZE bytes from the buffer position, so the last frame of the 600-byte
     * example carries 88. The stream splits the frame into PACKET_SIZE packets with
     * PACKET_INTERVAL_TIME between them, and the timeout is armed again after the write.
     */
    private void sendOneFrame() throws GattCharNotWrittenException {
        byte[] frameData;
        ByteBuffer dialBuffer = mDialBuffer;
        if (dialBuffer.remaining() > FRAME_SIZE) {
            frameData = new byte[FRAME_SIZE];
        } else {
            frameData = new byte[dialBuffer.remaining()];
        }
        dialBuffer.get(frameData);
        charStream.write(frameData, PACKET_SIZE, this.PACKET_INTERVAL_TIME);
        postTimeoutListener();
    }

    private void removeTimeoutListener() {
        TimeoutHelper.instance().removeTimeout(INDEX_FRAME_TIME_OUT);
    }

    /**
     * When the timeout fires while the device is connected, a curIndexDial below numForDials
     * restarts from onStart (with numForDials 1, only index 0 or lower); otherwise timeout() runs.
     * While disconnected, nothing happens.
     */
    private void postTimeoutListener() {
        TimeoutHelper.instance().addTimeout(INDEX_FRAME_TIME_OUT,
                POST_TIME_OUT, new TimeoutHelper.OnTimeoutListener() {
                    @Override
                    public void onTimeout(int id) {
                        MyLog.e("sendOneFrame timeout");
                        if (GattAppInstance.instance().getGattInstance()
                                .isConnected()) {
                            if (curIndexDial < numForDials) {
                                try {
                                    onStart();
                                } catch (DeviceTransactionException e) {
                                    timeout();
                                }
                            } else {
                                timeout();
                            }

                        }
                    }
                });
    }

    /**
     * Asks the device controller to cancel this transaction, then reports the timeout.
     */
    private void timeout() {
        MyLog.e("timeout被调用");
        GattAppInstance.instance().getDeviceController()
                .cancelTransaction(this);
        if (onChangeDialListener != null) {
            onChangeDialListener.onChangeTimeout();
        }
    }

    /**
     * Reports onChangeDialFail. When no dial index remains, it also resets curIndexDial.
     */
    private boolean handleError() {
        // The error state makes any later reply fall to the default branch and end the
        // transaction; the transfer data is cleared and the stream closed.
        indexState = STATE_ERROR;
        mDialBuffer = null;
        mDialCrc16 = 0;
        mNumOfFrame = 0;
        mCurFrame = 0;
        close();
        if (onChangeDialListener != null) {
            onChangeDialListener.onChangeDialFail();
        }
        if (!(curIndexDial < numForDials)) {
            curIndexDial = 0;
        }
        return false;
    }

    /**
     * Can be called repeatedly, because the stream field is nulled after closing.
     */
    private void close() {
        removeTimeoutListener();
        if (charStream != null) {
            charStream.close();
            charStream = null;
        }
    }

    /**
     * Writes little-endian size (4 bytes), frame size (2), CRC (2), 0xFFFF (2), then three single
     * bytes with the dial index in the middle: 13 bytes in a 14-byte buffer whose last byte stays
     * zero before Verifier.addChecksumToEnd receives the array.
     */
    private void sendDialMeta() throws GattCharNotWrittenException {
        ByteBuffer buffer = ByteBuffer.allocate(4+2+2+1+1+4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(mDialSize);
        buffer.putShort((short) FRAME_SIZE);
        buffer.putShort(mDialCrc16);
        buffer.putShort((short) 0xFFFF);
        buffer.put((byte) 0);
        buffer.put((byte) this.curIndexDial);
        buffer.put((byte) 0);
        byte[] meta = buffer.array();
        Verifier.addChecksumToEnd(meta);
        MyLog.i("3. sendDialMeta meta = " + MyLog.byteArrayToHex(meta));
        charStream.write(meta);
    }

    /**
     * Announces how many packets the current frame holds: 16 for every frame before the last. The
     * last frame gets the ceiling of remainder/16, or 16 when the size is a multiple of
     * FRAME_SIZE; with 600 bytes the remainder of 88 gives 5 packets plus 1, so 6. Nothing is
     * written and false is returned once mCurFrame passes the last index.
     */
    private boolean requestSendingOneFrame() throws GattCharNotWrittenException {
        int numOfPacket;
        if (mCurFrame < mLastFrameIndex) {
            numOfPacket = PACKET_NUM_IN_FRAME;
        } else if (mCurFrame == mLastFrameIndex) {
            int remainding = mDialSize % FRAME_SIZE;
            if (remainding == 0) {
                numOfPacket = PACKET_NUM_IN_FRAME;
            } else {
                numOfPacket = remainding / PACKET_SIZE;
                if ((remainding % PACKET_SIZE) > 0) {
                    numOfPacket++;
                }
            }
        } else {
            return false;
        }
        byte[] cmd = YFProtocolUtil.obtainCommand(
                YFProtocol.Head.H2DR,
                YFProtocol.HostCmd.UPDATE_WATCH_PANEL_DATA, (short) numOfPacket,
                (byte) 0);
        charStream.write(cmd);
        return true;
    }

    @Override
    public void onBusy(DeviceTransactionException e) {
        super.onBusy(e);
        MyLog.e("onBusy");
        MyLog.tr(e);
        // The timeout is removed and busy reported only when a listener is set.
        if (onChangeDialListener != null) {
            removeTimeoutListener();
            onChangeDialListener.onChangeDialBusy();
        }
    }

    public interface OnChangeDialListener {
        void onChangeDialStart();

        /**
         * At the call site this receives the total frame count, the zero-based frame just written
         * and the dial index.
         */
        void onProgressChange(int frameSize, int currentIndex, int model);

        void onChangeDialSuccees();

        void onChangeDialFail();

        void onChangeTimeout();

        void onChangeDialBusy();

    }

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the transaction; it restarts onStart, and failures are only printed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            MyLog.e("开始传输下一个");
            try {
                onStart();
            } catch (DeviceTransactionException e) {
                e.printStackTrace();
            }

        }
    };
}
