/*
 * Reads watch dial metadata from a connected device through a small state machine driven by
 * incoming characteristic values. onStart writes the GET_WATCH_PANEL_META request and arms the
 * first state. Each onGetValue call inspects the command code of one packet, advances mState, and
 * acknowledges device packets with YFProtocolUtil.responseDeviceCmd. The listener hears about
 * start, finish (with a hex string of the final packet), failure, timeout or busy. Returning true
 * keeps the exchange open; returning false ends it.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.client.stream.CharStream;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.MyLog;

import java.util.Arrays;

public class GetDialInfoTransaction extends BaseTransaction {

	public interface OnGetDialInfoListener {
		void onGetDialInfoStart();

		void onGetDialInfoFinish(String json);

		void onGetDialInfoFail();

		void onGetDialTimeout();

		void onGetDialBusy();
	}

	/**
	 * May be null; every callback site checks it before calling.
	 */
	private OnGetDialInfoListener mOnGetDialInfoListener;

	public GetDialInfoTransaction(OnGetDialInfoListener onGetDialInfoListener) {
		mOnGetDialInfoListener = onGetDialInfoListener;
	}

	/**
	 * The exchange runs in this order: request echo, metadata command, then the payload packet.
	 * mState starts at -1, which onGetValue treats as a failure until onStart succeeds.
	 */
	private static final int STATE_WAITING_RESPONSE = 1;
	private static final int STATE_RECEIVER_DATA = 2;
	private static final int STATE_WARTING_SEND_DATA = 3;
	private static final int STATE_SEND_DATA_RESPONSE = 4;
	private int mState = -1;

	private CharStream mRxStream;
	/**
	 * Copy of the device's metadata command packet, kept so the same acknowledgement can be sent
	 * again after the payload arrives.
	 */
	private byte[] lastResponse;

	@Override
	public long onGetLiveTime() {
		return 15000;
	}

	@Override
	public boolean onGetValue(byte[] value, Object... userInfo) throws DeviceTransactionException {
		MyLog.i("onGetValue = " + MyLog.byteArrayToHex(value));
		boolean ret = true;
		switch (mState) {
		// Only the echo of the host request moves on; any other code breaks out of the switch to
		// the failure callback.
		case STATE_WAITING_RESPONSE: {
			int commandCode = YFProtocolUtil.getCommandCode(value);
			if (commandCode == YFProtocol.HostCmd.GET_WATCH_PANEL_META) {
				MyLog.i("1. STATE_WAITING_RESPONSE = " + commandCode + ", value = " + MyLog.byteArrayToHex(value));
				mState = STATE_RECEIVER_DATA;
				return ret;
			}
		}
			break;
		case STATE_RECEIVER_DATA: {

			int commandCode = YFProtocolUtil.getCommandCode(value);
			MyLog.i("2. STATE_RECEIVER_DATA = " + commandCode + ", value = " + MyLog.byteArrayToHex(value));
			if (commandCode == YFProtocol.DeviceCmd.SEND_WATCH_PANEL_META) {
				// Copied so the saved bytes are independent of the caller's array; the copy is
				// replayed in the next state.
				lastResponse = Arrays.copyOf(value, value.length);
				YFProtocolUtil.responseDeviceCmd(value);// 接收到数据接下来响应设备
				mState = STATE_WARTING_SEND_DATA;

				return ret;
			}
		}
			break;
		case STATE_WARTING_SEND_DATA: {
			int commandCode = YFProtocolUtil.getCommandCode(value);
			MyLog.i("3. STATE_WARTING_SEND_DATA = " + commandCode + ", value = " + MyLog.byteArrayToHex(value));
			// Answers the payload with the saved metadata packet, not with the payload itself,
			// whatever command code the payload carries.
			YFProtocolUtil.responseDeviceCmd(lastResponse);// 接收到数据接下来响应设备

			mState = STATE_SEND_DATA_RESPONSE;
			if (mOnGetDialInfoListener != null) {
				// The payload is reported as a hex string of its raw bytes; it is not parsed here.
				mOnGetDialInfoListener.onGetDialInfoFinish(MyLog.byteArrayToHex(value));
			}

		}
			// The exchange is complete: end the transaction without reporting a failure.
			return false;
		case STATE_SEND_DATA_RESPONSE: {

			int commandCode = YFProtocolUtil.getCommandCode(value);
			MyLog.i("4. STATE_SEND_DATA_RESPONSE = " + commandCode + ", value = " + MyLog.byteArrayToHex(value));

			if (mOnGetDialInfoListener != null) {
				mOnGetDialInfoListener.onGetDialInfoFinish(MyLog.byteArrayToHex(value));
			}

		}
			break;
		}
		// Reached by an unmatched command in the first two states, by the fourth state after its
		// report, and by the unset state -1.
		if (mOnGetDialInfoListener != null) {
			mOnGetDialInfoListener.onGetDialInfoFail();
		}
		return false;

	}

	@Override
	public void onStart() throws DeviceTransactionException {

		MyLog.i("获得表盘信息onStart");
		byte[] onceBodyBytes = YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.GET_WATCH_PANEL_META, 9, 0);

		try {
			if (null == mRxStream) {
				mRxStream = GattAppInstance.instance().getGattInstance().getGattClientManager().openRxStream();
			}

			if (mOnGetDialInfoListener != null) {
				mOnGetDialInfoListener.onGetDialInfoStart();
			}
			// The state is set only after the write succeeds, so a failed write leaves mState at
			// its previous value.
			GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(onceBodyBytes);
			mState = STATE_WAITING_RESPONSE;

		} catch (GattCharNotWrittenException e) {
			if (mOnGetDialInfoListener != null) {
				mOnGetDialInfoListener.onGetDialInfoFail();
			}
			throw new DeviceTransactionException(e);
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onTimeout() {
		if (mOnGetDialInfoListener != null) {
			mOnGetDialInfoListener.onGetDialTimeout();
		}
	}

	@Override
	public void onBusy(DeviceTransactionException e) {
		super.onBusy(e);
		MyLog.e("被毁掉了onBusy");
		if (mOnGetDialInfoListener != null) {
			mOnGetDialInfoListener.onGetDialBusy();
		}
	}

}
