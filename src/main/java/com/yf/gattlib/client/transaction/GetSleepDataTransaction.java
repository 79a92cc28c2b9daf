/*
 * Reads one sleep record from the device. onStart reports the start and writes GET_SLEEP_DATA.
 * onGetValue then waits for the device's 0x65 header, acknowledges it, takes the payload length
 * from its byte 5, and buffers payload packets until that many bytes arrive. The filled buffer is
 * turned into a PedometerSleepItemModel for the device address, the header is acknowledged a
 * second time, and the transaction ends. Any unexpected command or state reports a failure.
 */
package com.yf.gattlib.client.transaction;

import android.util.Log;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.db.daliy.modes.PedometerSleepItemModel;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.MyLog;
import com.yf.gattlib.utils.PackagingPedometerDataUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetSleepDataTransaction extends BaseTransaction{
	private static final String TAG = GetSleepDataTransaction.class.getSimpleName();

	public interface OnReadSleepDataCallback {
		void onReadSleepTimeout();

		void onReadSleepNoData();

		void onReadSleepDataStart();

		void onReadSleepDataFinish(PedometerSleepItemModel sleepData);

		void onReadSleepDataFail();
	}

	private static final int STATE_WAITING_CMD = 1;
	private static final int STATE_RECEIVING_DATA = 2;
	private static final int STATE_FINISHED = 3;
	private static final int STATE_ERROR = 4;
	private ByteBuffer sleepDataBuff;
	private byte[] responseValues;
	private boolean isReadAllData = false;
	private String address;

	private static final OnReadSleepDataCallback sDummyCallback = new OnReadSleepDataCallback() {

		@Override
		public void onReadSleepTimeout() {}

		@Override
		public void onReadSleepNoData() {}

		@Override
		public void onReadSleepDataStart() {}

		@Override
		public void onReadSleepDataFinish(PedometerSleepItemModel sleepData) {}

		@Override
		public void onReadSleepDataFail() {}
	};

	/**
	 * Starting in FINISHED makes any value that arrives before onStart a failure.
	 */
	private int mState = STATE_FINISHED;
	/**
	 * Passed as the command argument; it stays 0 in this class.
	 */
	private int count = 0;
	private int dataLength = 0;
	private OnReadSleepDataCallback mOnReadSleepDataCallback;

	public GetSleepDataTransaction(OnReadSleepDataCallback onReadSleepDataCallback, boolean isReadAllData) {
		if (onReadSleepDataCallback == null) {
			mOnReadSleepDataCallback = sDummyCallback;
		} else {
			mOnReadSleepDataCallback = onReadSleepDataCallback;
		}
		this.isReadAllData = isReadAllData;
	}

	@Override
	public long onGetLiveTime() {
		return 30000;
	}

	@Override
	public boolean onGetValue(byte[] value, Object... userInfo) throws DeviceTransactionException {
		boolean result = true;
		MyLog.e(TAG, "" + MyLog.byteArrayToHex(value));
		final int code = YFProtocolUtil.getCommandCode(value);
		Log.e(TAG, "code=" + (code & 0xff));
		switch (mState) {
		case STATE_WAITING_CMD:
			int commandCode = YFProtocolUtil.getCommandCode(value);
			if (commandCode == YFProtocol.HostCmd.GET_SLEEP_DATA) {
				// do nothing
			} else if (commandCode == 0x65) {
				mState = STATE_RECEIVING_DATA;
				// Kept so the header can be acknowledged again once all payload bytes are in.
				responseValues = value;
				YFProtocolUtil.responseDeviceCmd(value);
				// Read unsigned, so the payload is 0 to 255 bytes.
				dataLength = value[5] & 0xff;
				Log.e(TAG, "dataLength=" + dataLength);
				initBuff(dataLength);
			} else {
				mState = STATE_ERROR;
				// break leaves the switch and falls to the failure callback below; the other
				// branches return directly.
				break;
			}
			return result;
		case STATE_RECEIVING_DATA: {
			// The first extra argument is taken as the device address.
			address = String.valueOf(userInfo[0]);
			// The packet must fit in the remaining space, or ByteBuffer throws
			// BufferOverflowException.
			sleepDataBuff.put(value);
			if (!sleepDataBuff.hasRemaining()) {

				final PedometerSleepItemModel itemModel = PackagingPedometerDataUtil.packagingSleepData(sleepDataBuff, address);
				// A null model is reported as no data rather than as failure.
				if (itemModel != null) {
					mOnReadSleepDataCallback.onReadSleepDataFinish(itemModel);
				} else {
					mOnReadSleepDataCallback.onReadSleepNoData();
				}
				mState = STATE_FINISHED;
				if (responseValues != null) {
					YFProtocolUtil.responseDeviceCmd(responseValues);
				}
				result = false;
			}
		}
			return result;
		}
		// Reached only from an unexpected header command, or from FINISHED, ERROR or any other
		// state.
		mOnReadSleepDataCallback.onReadSleepDataFail();
		return false;
	}

	private void initBuff(int len) {
		// Sizes the buffer from dataLength; the only caller passes that same value as len.
		sleepDataBuff = ByteBuffer.allocate(dataLength);
		sleepDataBuff.rewind();
		sleepDataBuff.order(ByteOrder.LITTLE_ENDIAN);
	}

	@Override
	public void onStart() throws DeviceTransactionException {
		mOnReadSleepDataCallback.onReadSleepDataStart();

		// The state moves to WAITING_CMD only if the write succeeds; otherwise it stays as before
		// and the exception is rethrown wrapped.
		byte[] bytes = YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.GET_SLEEP_DATA, 0, count);
		try {
			GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(bytes);
			mState = STATE_WAITING_CMD;
		} catch (GattCharNotWrittenException e) {
			throw new DeviceTransactionException(e);
		}

	}

	@Override
	public void onTimeout() {
		mOnReadSleepDataCallback.onReadSleepTimeout();
	}

	@Override
	public void onCancel() {

	}

}
