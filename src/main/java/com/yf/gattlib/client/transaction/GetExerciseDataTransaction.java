/*
 * Downloads one block of exercise data from the device in three phases: a start command, a
 * fixed-length metadata packet, then a data stream acknowledged frame by frame. onStart sends
 * mStartCommand with mDayIndex and sizes mMetaBuf from mMetaLen. onGetValue then walks mState
 * through waiting for the metadata command, reading metadata via handleMeta, capturing the data
 * command, and filling mTotalFrameBuf until mExerciseDataSize bytes arrive. doFinish hands the
 * bytes, begin time and device address to the listener. Subclasses change the commands, the
 * metadata length, handleMeta and decodeData through the protected fields and hooks.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.MyLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class GetExerciseDataTransaction extends BaseTransaction {
	public interface OnReadDataListener {
		void onReadDataSuccees(byte[] value, long headerInfo, Calendar startTime, String mid);

		void onReadDataFail();

		void onReadDataTimeout();

		void onReadDataStart();

		void onNoData();

		void onProgressChange(long total, long complately);
	}

	/**
	 * After each 128 bytes received, the device is acknowledged again so that it sends the next
	 * frame.
	 */
	private static final int FRAME_BYTES = 128;// 每频128bytes，相当于一个包

	private static final String TAG = "yonghong";

	protected int mState = -1;

	protected static final int STATE_STARTED = 1;
	protected static final int STATE_FINISHED = 3;
	protected static final int STATE_ERROR = 4;
	protected static final int STATE_WAITING_META_CMD = 5;
	protected static final int STATE_RECEIVING_META = 6;
	protected static final int STATE_WAITING_DATA_CMD = 7;
	protected static final int STATE_RECEIVING_DATA = 8;

	protected OnReadDataListener mOnReadDataListener;
	// START_CMD 获取元数据的命令
	protected int mStartCommand;
	// SEND_META_CMD 发送元数据的命令，并应答
	protected int mSendMetaCommand;
	/**
	 * Stands in for a null listener so that callbacks never need null checks.
	 */
	private static final OnReadDataListener sDummyListener = new OnReadDataListener() {

		@Override
		public void onReadDataTimeout() {
		}

		@Override
		public void onReadDataStart() {
		}

		@Override
		public void onReadDataSuccees(byte[] value, long headerInfo, Calendar startTime, String mid) {
		}

		@Override
		public void onReadDataFail() {
		}

		@Override
		public void onProgressChange(long total, long complately) {
		}

		@Override
		public void onNoData() {
		}
	};
	private String address;

	public GetExerciseDataTransaction(OnReadDataListener onReadDataListener) {

		if (onReadDataListener == null) {
			mOnReadDataListener = sDummyListener;
		} else {
			mOnReadDataListener = onReadDataListener;
		}

		// Starting in FINISHED means a value arriving before onStart runs doFinish and ends the
		// transaction.
		mState = STATE_FINISHED;
		// When true, the transaction stays open after the last data byte and finishes on the next
		// incoming value; when false, it finishes at once.
		mNeedWaitFinish = true;
		mStartCommand = YFProtocol.HostCmd.GET_EXERCISE_DATA;
		mSendMetaCommand = YFProtocol.DeviceCmd.SEND_EXERCISE_META;
		mDayIndex = 0;
		mMetaLen = 10;
	}

	protected boolean mNeedWaitFinish;

	/// 实际要下载的数据的长度
	protected long mExerciseDataSize;
	/// 解码得到的数据的长度
	protected long mDecodeExerciseDataSize;
	/// 数据CRC效验码
	protected short mCrcChecksum;
	/// 开始时间
	protected Calendar mExerciseBeginTime;

	protected ByteBuffer mTotalFrameBuf;
	private int mBytesInFrame;

	protected byte[] mDataCmd;
	protected byte mDayIndex;
	protected int mMetaLen;

	/**
	 * Parses the 10-byte little-endian metadata laid out in the comment below. Java evaluates
	 * constructor arguments left to right, so year, month, day, hour and minute are read in layout
	 * order. The month byte is 1-based while Calendar months are 0-based, hence the minus one;
	 * seconds are set to 0.
	 */
	protected boolean handleMeta() throws DeviceTransactionException {
		/*
		 * |年份（2字节）| |月（1字节）| |日（1字节）| |时（1字节）| |分（1字节）| |数据大小（2字节）|
		 * |元数据校验（2字节）|
		 */
		mExerciseBeginTime = new GregorianCalendar(mMetaBuf.getShort(), mMetaBuf.get() - 1, mMetaBuf.get(), mMetaBuf.get(), mMetaBuf.get(), 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		String timeString = sdf.format(mExerciseBeginTime.getTime());
		MyLog.e(TAG, "time: " + timeString);
		// The size field counts 2-byte units and is read unsigned, so 0x0100 gives 256 * 2 = 512
		// bytes to download.
		mExerciseDataSize = (mMetaBuf.getShort() & 0xffff) * 2L;
		mDecodeExerciseDataSize = mExerciseDataSize;
		MyLog.e(TAG, "count: " + mExerciseDataSize);
		mCrcChecksum = mMetaBuf.getShort();
		mState = STATE_WAITING_DATA_CMD;

		// Fixed 8-byte acknowledgement carrying the metadata command at index 4.
		byte[] responseByte = new byte[] { 0, 0, 0, 0, (byte) mSendMetaCommand, 0, 0, 70 };

		YFProtocolUtil.responseDeviceCmd(responseByte);

		return true;
	}

	protected ByteBuffer mMetaBuf;

	@Override
	public long onGetLiveTime() {
		return 180000;
	}

	@Override
	public boolean onGetValue(byte[] value, Object... userInfo) throws DeviceTransactionException {
		boolean result = true;
		switch (mState) {
		case STATE_FINISHED:
			doFinish();
			result = false;
			break;
		case STATE_ERROR:
			result = false;
			break;
		case STATE_WAITING_META_CMD: {
			int commandCode = YFProtocolUtil.getCommandCode(value);
			// The device's echo of the start command is ignored; any other command ends the
			// transaction with a failure.
			if (commandCode == mSendMetaCommand) {
				mState = STATE_RECEIVING_META;
				YFProtocolUtil.responseDeviceCmd(value);// 接收到数据接下来响应设备
			} else if (commandCode == mStartCommand) {
				// DO NOTHING
			} else {
				mState = STATE_ERROR;
				result = returnFail();
			}
		}
			break;
		case STATE_RECEIVING_META:
			// The metadata must arrive in one packet of exactly the remaining length, 10 bytes by
			// default; a split or longer packet is a failure.
			if (mMetaBuf.remaining() != value.length) {
				mState = STATE_ERROR;
				result = returnFail();
				break;
			}

			MyLog.d(TAG, MyLog.byteArrayToHex(value));

			mMetaBuf.put(value);
			// Resets the position to 0 so handleMeta reads from the first byte; the limit stays at
			// the capacity, which the full buffer already fills.
			mMetaBuf.rewind();
			result = handleMeta();

			break;

		case STATE_WAITING_DATA_CMD:
			// The first packet in this state is the device's data command. It is stored in
			// mDataCmd and replayed as the acknowledgement for every later frame.
			createDataBuffer();
			setDataResponse(value);
			waitWatchMs(100);// 停等100ms
			YFProtocolUtil.responseDeviceCmd(value);
			toReceivingDataState();
			break;

		case STATE_RECEIVING_DATA:
			// The first extra argument is taken as the device address, so callers must pass at
			// least one.
			address = String.valueOf(userInfo[0]);
			MyLog.e(TAG, "read: " + MyLog.byteArrayToHex(value));
			mBytesInFrame += value.length;
			// The packet must fit in the remaining space; a longer one makes ByteBuffer throw
			// BufferOverflowException.
			mTotalFrameBuf.put(value);

			mOnReadDataListener.onProgressChange(mExerciseDataSize, mTotalFrameBuf.position());

			if (mTotalFrameBuf.position() < mExerciseDataSize) {
				// The frame counter resets to 0 rather than subtracting 128. With 20-byte packets,
				// for example, an acknowledgement goes out after 140 bytes, then again after 280.
				if (mBytesInFrame >= FRAME_BYTES) {
					mBytesInFrame = 0;
					waitWatchMs(100);// 停等100ms，再发下一帧
					YFProtocolUtil.responseDeviceCmd(mDataCmd);
				}

			} else {
				// Once the buffer reaches mExerciseDataSize, a final acknowledgement is sent and
				// the state becomes FINISHED.
				mBytesInFrame = 0;
				mState = STATE_FINISHED;
				YFProtocolUtil.responseDeviceCmd(mDataCmd);

				if (!mNeedWaitFinish) {
					doFinish();
					result = false;
				}

			}
			break;

		// Covers the initial -1 and STATE_STARTED; the latter is left in place when the start
		// write fails.
		default:
			result = returnFail();
			break;
		}
		return result;
	}

	protected void doFinish() {
		// Either a zero size from the metadata or no received bytes counts as no data, not as
		// failure.
		if (!(mExerciseDataSize > 0 && mTotalFrameBuf.position() > 0)) {
			mOnReadDataListener.onNoData();
			return;
		}
		try {
			byte[] data = decodeData();
			// The length of the returned array is passed as the header value.
			mOnReadDataListener.onReadDataSuccees(data, data.length, mExerciseBeginTime, address);

		} catch (Exception e) {
			MyLog.tr(e);
			mOnReadDataListener.onReadDataFail();
		}
	}

	protected void toReceivingDataState() {
		mState = STATE_RECEIVING_DATA;
	}

	protected void createDataBuffer() {
		mBytesInFrame = 0;
		mTotalFrameBuf = ByteBuffer.allocate((int) mExerciseDataSize);
		mTotalFrameBuf.order(ByteOrder.LITTLE_ENDIAN);
	}

	protected void setDataResponse(byte[] value) {
		mDataCmd = Arrays.copyOf(value, value.length);
	}

	protected byte[] decodeData() {

		// Returns the whole backing array, whose length equals mExerciseDataSize.
		return mTotalFrameBuf.array();
	}

	/**
	 * Blocks the calling thread; an interrupt is only logged and shortens the wait.
	 */
	private void waitWatchMs(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			MyLog.tr(e);
		}
	}

	private boolean returnFail() {
		mOnReadDataListener.onReadDataFail();
		return false;
	}

	@Override
	public void onStart() throws DeviceTransactionException {

		byte[] onceBodyBytes = YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR, mStartCommand, 0, mDayIndex);
		mMetaBuf = ByteBuffer.allocate(mMetaLen);
		mMetaBuf.order(ByteOrder.LITTLE_ENDIAN);
		mMetaBuf.rewind();
		try {
			if (mOnReadDataListener != null) {
				mOnReadDataListener.onReadDataStart();
			}
			// STATE_STARTED marks the window during the write; the state moves on only after
			// writeRx returns.
			mState = STATE_STARTED;
			GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(onceBodyBytes);
			mState = STATE_WAITING_META_CMD;

		} catch (GattCharNotWrittenException e) {
			throw new DeviceTransactionException(e);
		}
	}

	@Override
	public void onTimeout() {
		if (mOnReadDataListener != null) {
			mOnReadDataListener.onReadDataTimeout();
		}
	}

	@Override
	public void onCancel() {
		if (mOnReadDataListener != null) {
			mOnReadDataListener.onReadDataFail();
		}
	}

}
