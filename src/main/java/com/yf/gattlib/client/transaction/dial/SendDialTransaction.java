/*
 * Uploads a dial image as a response-driven state machine. onStart writes a start command, and
 * each reply to onGetValue cancels the step timer and advances indexState. The steps are: the
 * start ack sends the metadata, the next ack requests the first frame, the frame-data ack writes
 * that frame's packets, and the following reply either requests the next frame or finishes. Any
 * failure closes the RX stream, sends one terminal callback and then clears the listener. This
 * keeps fail, timeout, busy and success from being reported more than once.
 */
package com.yf.gattlib.client.transaction.dial;

import android.annotation.SuppressLint;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.client.stream.CharStream;
import com.yf.gattlib.client.transaction.BaseTransaction;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.DialSourceException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.MyLog;
import com.yf.gattlib.utils.TimeoutHelper;
import com.yf.gattlib.utils.Verifier;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 表盘内容发送事物
 *
 */
@SuppressLint("HandlerLeak")
public class SendDialTransaction extends BaseTransaction {

    private static final int STATE_SENDING_FRAME = 4; // 开始发送包
    private static final int STATE_ERROR = -1; // 错误
    private static final int STATE_WAITING_UPDATE_RESPONSE = 1; // 等待更新表盘的回应
    private static final int STATE_AFTER_SENDING_FRAME_META = 2; // 发送完表盘元数据
    private static final int STATE_WAITING_SENDING_FRAME_DATA = 3; // 等待开始运送表盘
    private static final int STATE_AFTER_SENDING_ONE_FREME = 5; // 发送了一个帧
    private static final int STATE_SENDING_OVER = 6;// 发送结束

    /**
     * Current handshake step. onGetValue switches on it, and each case sets the step expected
     * next.
     */
    private int indexState;
    private int mDialPosition = 0;// 表盘的id
    private int SLEEP_TIME = 6 * 1000;
    /** 包间隔 **/
    private int mPacketInterval = 5;

    private DialTransactionData mDialData; // 表盘
    private OnSendDialListener onSendDialListener;
    private CharStream charStream;
    private int mNextFrame;

    /**
     * Fixed key for TimeoutHelper. Every arm and cancel uses it, so at most one 40-second step
     * timer exists per key.
     */
    private final int STEP_TIME_OUT_INDEX = 102445;
    private final int STEP_TIME_OUT = (1000 * 40);

    public SendDialTransaction(DialTransactionData dialData,
                               OnSendDialListener onSendDialListener, int packetInterval, int dialPosition) {
        this.mDialData = dialData;
        this.mDialPosition = dialPosition;
        this.onSendDialListener = onSendDialListener;
        this.mPacketInterval = packetInterval;
    }

    @Override
    public long onGetLiveTime() {
        // 6 × 40 s, for a total lifetime of 240 s.
        return 6 * STEP_TIME_OUT;
    }

    @Override
    public void onStart() throws DeviceTransactionException {
        MyLog.i("1. onStart");
        byte[] cmd = YFProtocolUtil.obtainCommand(
                YFProtocol.Head.H2DR, YFProtocol.HostCmd.SEND_WATCH_START, 0x0E, 0);
        // The stream is opened lazily. close sets it to null, so a later onStart opens a fresh
        // one.
        if (charStream == null) {
            charStream = GattAppInstance.instance().getGattInstance().getGattClientManager().openRxStream();
        }
        try {
            if (onSendDialListener != null) {
                onSendDialListener.onSendDialStart();
            }
            MyLog.i("1.1 cmd = " + MyLog.byteArrayToHex(cmd));
            // The timer is armed before the write so a missing reply still ends in timeout().
            postTimeoutListener();
            charStream.write(cmd);
            indexState = STATE_WAITING_UPDATE_RESPONSE;
        } catch (GattCharNotWrittenException e) {
            throw new DeviceTransactionException(e);
        }
    }

    @Override
    public boolean onGetValue(byte[] value, Object... args)
            throws DeviceTransactionException {
        boolean goon = true;
        MyLog.i("onGetValue value = " + MyLog.byteArrayToHex(value));
        // Every reply cancels the step timer. Within the steps, only onStart and sendOneFrame arm
        // it again.
        removeTimeoutListener();
        switch (indexState) {
            case STATE_WAITING_UPDATE_RESPONSE:// 等待响应
                int code = YFProtocolUtil.getCommandCode(value);
                MyLog.i("2. SEND_WATCH_PANEL_META");
                // The first ack of the start command leads to the metadata being sent.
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
                    goon = handleError();
                    indexState = STATE_ERROR;
                }
                break;
            case STATE_AFTER_SENDING_FRAME_META:// 发送完表盘元数据
                code = YFProtocolUtil.getCommandCode(value);
                MyLog.i("4. STATE_AFTER_SENDING_FRAME_META ");
                // A second SEND_WATCH_START reply acknowledges the metadata, and the first frame
                // is then requested.
                if (YFProtocol.HostCmd.SEND_WATCH_START == code) {
                    try {
                        requestSendingOneFrame();
                        indexState = STATE_WAITING_SENDING_FRAME_DATA;
                    } catch (GattCharNotWrittenException e) {
                        handleError();
                        throw new DeviceTransactionException(e);
                    }
                } else {
                    MyLog.e("4.1 STATE_AFTER_SENDING_FRAME_META code = " + code);
                    goon = handleError();
                    indexState = STATE_ERROR;
                }
                break;
            case STATE_WAITING_SENDING_FRAME_DATA:// 等待运送表盘数据阶段
                code = YFProtocolUtil.getCommandCode(value);
                MyLog.i("5. STATE_WAITING_SENDING_FRAME_DATA code = " + code);
                // The device answers a frame request with UPDATE_WATCH_PANEL_DATA, and the frame
                // bytes are written in reply.
                if (YFProtocol.HostCmd.UPDATE_WATCH_PANEL_DATA == code) {
                    indexState = STATE_SENDING_FRAME;
                    try {
                        MyLog.i("5.1 TotalNumFrame = "
                                + mDialData.getNumberOfFrame()
                                + ", curIndexFrame = "
                                + mDialData.getCurrentFrameIndex());
                        sendOneFrame();
                        indexState = STATE_AFTER_SENDING_ONE_FREME;
                    } catch (GattCharNotWrittenException e) {
                        MyLog.e("5.1 出错了 ");
                        handleError();
                        throw new DeviceTransactionException(e);
                    }
                } else {
                    // handleError has already set indexState to STATE_ERROR.
                    goon = handleError();
                }
                break;
            case STATE_AFTER_SENDING_ONE_FREME:// 发送了一个帧
                MyLog.i("6. STATE_AFTER_SENDING_ONE_FREME");
                try {
                    // Any reply after a frame counts as its acknowledgement, and the command code
                    // is not checked. With 4 frames and mNextFrame at 3, it becomes 4 and the
                    // upload finishes.
                    mNextFrame++;
                    if (mNextFrame >= mDialData.getNumberOfFrame()) {
                        mDialData.setSent(true);
                        goon = false;
                        // The stream and timer are released before success is reported, and goon
                        // false ends the transaction.
                        close();
                        if (onSendDialListener != null) {
                            onSendDialListener.onSendDialSuccess();
                        }
                    } else {
                        requestSendingOneFrame();
                        indexState = STATE_WAITING_SENDING_FRAME_DATA;
                    }
                } catch (GattCharNotWrittenException e) {
                    handleError();
                    throw new DeviceTransactionException(e);
                }
                break;
            case STATE_SENDING_OVER:
                MyLog.i("7. STATE_SENDING_OVER");
                if (onSendDialListener != null) {
                    onSendDialListener.onSendDialSuccess();
                }
                goon = false;
                break;
            // STATE_ERROR and any other value stop the transaction.
            default:
                goon = false;
                break;
        }
        return goon;
    }

    @Override
    public void onCancel() {
        // Because timeout() clears the listener before it calls cancelTransaction, a later
        // onCancel on this object finds no listener and sends no extra fail callback.
        MyLog.i("Change dail transaction on cancel " + onSendDialListener);
        if (onSendDialListener != null) {
            onSendDialListener.onSendDialFail();
            resetListener();
        }
        close();
    }

    @Override
    public void onTimeout() {
        // Triggered when the transaction's own lifetime (onGetLiveTime) expires. It is separate
        // from the per-step timer in postTimeoutListener.
        close();
        if (onSendDialListener != null) {
            onSendDialListener.onSendDialTimeout();
            resetListener();
        }
    }

    /**
     * 检查表盘数据
     *
     * @throws DialSourceException
     */
    private void loadDial() throws DialSourceException {
        if (mDialData == null) {
            throw new DialSourceException("Dial is null");
        }
    }

    /**
     * 发送一帧
     *
     * @throws GattCharNotWrittenException
     */
    private void sendOneFrame() throws GattCharNotWrittenException {
        byte[] frameData = mDialData.getCurrentFrame();
        // Splits the frame into getPacketSize-byte packets with mPacketInterval between them.
        // SendDialHelper documents this interval in ms.
        charStream.write(frameData, mDialData.getPacketSize(), mPacketInterval);
        if (onSendDialListener != null) {
            // curLength counts bytes up to the end of this frame. For a 1000-byte image, frame 3
            // gives 3 × 256 + 232 = 1000.
            onSendDialListener.onSendDialProgress(
                    mDialData.length(),
                    mDialData.getCurrentFrameIndex()
                            * mDialData.getFrameSize() + frameData.length,
                    mDialPosition);
        }
        // Arms the step timer again to wait for the device's reply to this frame.
        postTimeoutListener();
    }

    private void removeTimeoutListener() {
        TimeoutHelper.instance().removeTimeout(STEP_TIME_OUT_INDEX);
    }

    private void postTimeoutListener() {
        TimeoutHelper.instance().addTimeout(STEP_TIME_OUT_INDEX, STEP_TIME_OUT,
                new TimeoutHelper.OnTimeoutListener() {

                    @Override
                    public void onTimeout(int timeoutIndex) {
                        MyLog.e("sendOneFrame timeout");
                        // The step timeout acts only while GATT is still connected. Otherwise it
                        // does nothing.
                        if (GattAppInstance.instance().getGattInstance()
                                .isConnected()) {
                            SendDialTransaction.this.timeout();
                        }
                    }
                });
    }

    private void timeout() {
        MyLog.e("timeout被调用");
        if (onSendDialListener != null) {
            onSendDialListener.onSendDialTimeout();
            resetListener();
        }
        // The listener is cleared first, so the cancel path cannot report a second result.
        GattAppInstance.instance().getDeviceController().cancelTransaction(this);
    }

    /**
     * Returns false so callers can assign it straight to goon and stop the transaction.
     */
    private boolean handleError() {
        indexState = STATE_ERROR;
        close();
        if (onSendDialListener != null) {
            onSendDialListener.onSendDialFail();
            resetListener();
        }
        return false;
    }

    private void close() {
        removeTimeoutListener();
        if (charStream != null) {
            charStream.close();
            charStream = null;
        }
    }

    private void resetListener() {
        onSendDialListener = null;
    }

    /**
     * 发送表盘的数据大小
     *
     * @throws GattCharNotWrittenException
     */
    private void sendDialMeta() throws GattCharNotWrittenException {
        int numFrame = mDialData.getCurrentFrameIndex();
        // Rolls the resume point back to the start of its 4096-byte page, which holds 16 frames.
        // For example, index 37 gives 37 × 256 / 4096 = 2, so mNextFrame becomes 32. The prefix
        // CRC below then covers 32 × 256 bytes.
        int numOfPage = (numFrame * mDialData.getFrameSize())
                / mDialData.getPageSize();
        int firstFrameOfPage = (numOfPage * mDialData.getPageSize())
                / mDialData.getFrameSize();
        mNextFrame = firstFrameOfPage;
        // The cursor must move before getCrc16BeforeCurrentFrame is called, so the CRC matches the
        // page-aligned start.
        mDialData.setCurrentFrame(mNextFrame);
        // Little-endian fields: 4-byte length, 2-byte frame size, 2-byte total CRC, 2-byte prefix
        // CRC, 1-byte page, 1-byte position and 1 zero byte. That fills 13 of the 14 bytes before
        // Verifier.addChecksumToEnd runs.
        ByteBuffer allocate = ByteBuffer.allocate(14);
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        int length = mDialData.length();
        allocate.putInt(length);
        allocate.putShort((short) mDialData.getFrameSize());
        allocate.putShort(mDialData.getTotalCrc16());
        allocate.putShort(mDialData.getCrc16BeforeCurrentFrame());
        // Page and position are cast to a byte, so values above 255 wrap; for example, page 256 is
        // sent as 0.
        allocate.put((byte) numOfPage);
        allocate.put((byte) mDialPosition);
        allocate.put((byte) 0);// 附加字节，用于扩展
        byte[] meta = allocate.array();
        Verifier.addChecksumToEnd(meta);
        MyLog.i("3. sendDialMeta meta = " + MyLog.byteArrayToHex(meta));
        charStream.write(meta);
    }

    /**
     * 请求发送一个帧的数据
     *
     * @throws GattCharNotWrittenException
     */
    private boolean requestSendingOneFrame()
            throws GattCharNotWrittenException {
        boolean res = false;
        // Moves the cursor to the frame being requested, so remaining and getCurrentFrame refer to
        // it.
        mDialData.setCurrentFrame(mNextFrame);
        if (mDialData.remaining() > 0) {
            int frameSize = 0;
            if (mDialData.remaining() >= mDialData.getFrameSize()) {
                frameSize = mDialData.getFrameSize();
            } else {
                frameSize = mDialData.remaining();
            }
            // Rounds up to whole packets. A 232-byte last frame needs 14 packets plus one for the
            // 8 leftover bytes, so 15, while a full frame needs 16.
            int numberOfPacket = frameSize / mDialData.getPacketSize();
            if ((frameSize % mDialData.getPacketSize()) != 0) {
                numberOfPacket++;
            }
            byte[] cmd = YFProtocolUtil.obtainCommand(
                    YFProtocol.Head.H2DR, YFProtocol.HostCmd.UPDATE_WATCH_PANEL_DATA,
                    (short) numberOfPacket, 0);
            // If remaining is zero or less, nothing is written and the method returns false.
            charStream.write(cmd);
            res = true;
        }
        return res;
    }

    @Override
    public void onBusy(DeviceTransactionException e) {
        // The base handling runs first. The step timer is cancelled and busy is reported only
        // while a listener is still set.
        super.onBusy(e);
        MyLog.e("onBusy");
        MyLog.tr(e);
        if (onSendDialListener != null) {
            removeTimeoutListener();
            onSendDialListener.onSendDialBusy();
            resetListener();
        }
    }


    /**
     * Progress reports the total image length, the bytes covered through the current frame, and
     * the dial position given to the constructor.
     */
    public interface OnSendDialListener {
        void onSendDialProgress(int totalLength, int curLength, int dialPosition);

        void onSendDialFail();

        void onSendDialSuccess();

        void onSendDialStart();

        void onSendDialBusy();

        void onSendDialTimeout();
    }


}
