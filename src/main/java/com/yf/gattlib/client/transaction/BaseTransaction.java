/*
 * Abstract transaction that turns the events onCancel, onTimeout, onBusy and onError into the
 * matching lifecycle hooks, and forwards each hook to an optional external callback. Subclasses
 * can override a hook to act before or instead of forwarding.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;
import com.yf.gattlib.exception.DeviceTransactionException;

/**<p>事务</p>
 * 内部实现了{@linkplain OnTransactionCallback}接口,维护着一个外部指向的{@linkplain OnTransactionCallback}实例,并对OnTransactionCallback声明周期进行回调,
 * 当有类需要监听事务的声明周期则调用{@code setCallback(OnTransactionCallback cb)}接口设置
 */
public abstract class BaseTransaction implements DeviceTransaction, OnTransactionCallback {
	
	/**
	 * Optional; each hook checks it for null, so a transaction with no callback runs without
	 * notifying anyone.
	 */
	private OnTransactionCallback mCallback;

	/**
	 * Defaults to null; subclasses return the command ids they respond to.
	 */
	@Override
	public int[] onGetCommandIds() {
		return null;
	}
	
	@Override
	public void setCallback(OnTransactionCallback cb) {
		mCallback = cb;
	}
	
	@Override
	public OnTransactionCallback onGetCallback() {
		return mCallback;
	}
	
	@Override
	public void onTransactionStart() {
		if (mCallback != null) {
			mCallback.onTransactionStart();
		}
	}

	@Override
	public void onTransactionUpdate(Object...objects) {
		if (mCallback != null) {
			mCallback.onTransactionUpdate(objects);
		}
	}
	
	@Override
	public void onTransactionFinished() {
		if (mCallback != null) {
			mCallback.onTransactionFinished();
		}		
	}
	
	@Override
	public void onTransactionTimeout() {
		if (mCallback != null) {
			mCallback.onTransactionTimeout();
		}
	}
	
	@Override
	public void onTransactionError() {
		if (mCallback != null) {
			mCallback.onTransactionError();
		}
	}

	@Override
	public void onTransactionCancel() {
		if (mCallback != null) {
			mCallback.onTransactionCancel();
		}
	}

	/**
	 * 15 * 1000, that is 15000, unless a subclass overrides it.
	 */
	@Override
	public long onGetLiveTime() {
		return 15 * 1000;
	}

	@Override
	public void onCancel() {
		onTransactionCancel();
	}
	
	@Override
	public void onTimeout() {
		onTransactionTimeout();
	}
	
	/**
	 * A busy rejection is reported as a cancel, not an error, so callbacks see
	 * onTransactionCancel.
	 */
	@Override
	public void onBusy(DeviceTransactionException e) {
		onTransactionCancel();
	}
	
	@Override
	public void onError(DeviceTransactionException e) {
		onTransactionError();
	}
	
}
