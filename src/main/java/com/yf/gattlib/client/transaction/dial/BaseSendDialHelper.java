/*
 * Drives one dial upload at a time by asking the device controller for a SendDialTransaction and
 * tracking its progress in mState. The caller first calls addDial while the helper is idle, then
 * calls send. Every transaction event passes through mListenerProxy, which updates mState before
 * forwarding the event to the caller's listener. After a fail or timeout the state becomes
 * waiting. While a send is running, a ConnectProxy is kept alive, and its GATT-init callback calls
 * send again, so the upload resumes on the same DialTransactionData. Success or reset destroys
 * that proxy.
 */
package com.yf.gattlib.client.transaction.dial;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.device.ConnectProxy;
import com.yf.gattlib.exception.DeviceControlException;
import com.yf.gattlib.utils.MyLog;

public class BaseSendDialHelper implements SendDialHelper {

	/**
	 * isIdle counts only SENDING and WAITING_SENDING as busy, so FAILED and FINISHED both let
	 * addDial accept a new dial.
	 */
	private static final int ST_IDLE = 0;
	private static final int ST_SENDING = 1;
	private static final int ST_WAITING_SENDING = 2;
	private static final int ST_FAILED = 3;
	private static final int ST_FINISHED = 4;
	private static final String TAG = "SendDial";

	private DialTransactionData mDial;
	private int mPacketInterval;
	private int mDialPosition;

	private SendDialTransaction mTransaction;
	private SendDialTransaction.OnSendDialListener mListener;

	private ConnectProxy mConnectProxy;
	private int mState = ST_IDLE;

	/**
	 * Each transaction event updates mState before the caller's listener sees it. Fail and timeout
	 * move to WAITING_SENDING so the next GATT init can resume the upload. Busy moves to FAILED,
	 * which is not resumed.
	 */
	private SendDialTransaction.OnSendDialListener mListenerProxy = new SendDialTransaction.OnSendDialListener() {

		@Override
		public void onSendDialStart() {
			mState = ST_SENDING;
			if (mListener != null) {
				mListener.onSendDialStart();
			}
		}

		@Override
		public void onSendDialProgress(int totalLength, int curLength, int dialPosition) {
			mState = ST_SENDING;
			if (mListener != null) {
				mListener.onSendDialProgress(totalLength, curLength, dialPosition);
			}
		}

		@Override
		public void onSendDialFail() {
			mState = ST_WAITING_SENDING;
			if (mListener != null) {
				mListener.onSendDialFail();
			}
		}

		@Override
		public void onSendDialSuccess() {
			mState = ST_FINISHED;
			// Destroying the proxy here stops any later GATT init from calling send on a finished
			// dial.
			resetConnectProxy();
			if (mListener != null) {
				mListener.onSendDialSuccess();
			}
		}

		@Override
		public void onSendDialBusy() {
			mState = ST_FAILED;
			if (mListener != null) {
				mListener.onSendDialBusy();
			}
		}

		@Override
		public void onSendDialTimeout() {
			mState = ST_WAITING_SENDING;
			if (mListener != null) {
				mListener.onSendDialTimeout();
			}
		}
	};

	/**
	 * When GATT init completes while a send is waiting, this retries send. The reused dial keeps
	 * its frame index, so the retry continues from there instead of starting over.
	 */
	private ConnectProxy.OnConnectStateListener mConnectStateListener = new ConnectProxy.OnConnectStateListener() {

		@Override
		public void onGattInitCompleted() {
			if (mState == ST_WAITING_SENDING) {
				if (!send()) {
					mState = ST_FAILED;
					MyLog.d(TAG, "Fail to continue sending dial");
				}
			}
		}

		@Override
		public void onConnectStateChanged(String mac, boolean connected) {

		}
	};

	protected BaseSendDialHelper() {
	}

	public boolean isIdle() {
		return mState != ST_SENDING && mState != ST_WAITING_SENDING;
	}

	/**
	 * Resets mState to ST_IDLE even when it was FAILED or FINISHED. It returns false without
	 * changing anything while a send is active or waiting.
	 */
	public boolean addDial(DialTransactionData dial, int packetInterval, int dialPosition) {
		if (isIdle()) {
			initSending(dial, packetInterval, dialPosition);
			mState = ST_IDLE;
			return true;
		}
		return false;
	}

	private void initSending(DialTransactionData dial, int packetInterval, int dialPosition) {
		mDial = dial;
		mPacketInterval = packetInterval;
		mDialPosition = dialPosition;
	}

	public boolean send() {
		// Refuses to start while a transaction is sending, when no dial was added, when the dial
		// is marked sent, or when its frame index is already past the last frame.
		if (mState != ST_SENDING && mDial != null) {
			if (!mDial.isSent() && mDial.getCurrentFrameIndex() < mDial.getNumberOfFrame()) {
				try {
					mTransaction = (SendDialTransaction) GattAppInstance.instance().getDeviceController().sendDial(mDial, mListenerProxy, mPacketInterval, mDialPosition);
					// The old proxy is destroyed before a new one is created, so only one connect
					// listener can trigger a resume.
					resetConnectProxy();
					mConnectProxy = new ConnectProxy(mConnectStateListener);
					mState = ST_SENDING;
					return true;
				} catch (DeviceControlException e) {
					MyLog.tr(e);
					// A controller failure leaves the helper FAILED, which isIdle reports as idle,
					// so addDial can be called again.
					mState = ST_FAILED;
				}
			} else {
				MyLog.d(TAG, "Dial is to end");
			}
		} else {
			MyLog.d(TAG, "Sending or dial is null");
		}
		return false;
	}

	private void resetConnectProxy() {
		if (mConnectProxy != null) {
			mConnectProxy.destroy();
			mConnectProxy = null;
		}
	}

	public void reset() {
		// Destroys the proxy first so a pending GATT init cannot call send after the dial is
		// cleared.
		resetConnectProxy();
		mDial = null;
		mState = ST_IDLE;
	}

	public void setListener(SendDialTransaction.OnSendDialListener listener) {
		mListener = listener;
	}

}
