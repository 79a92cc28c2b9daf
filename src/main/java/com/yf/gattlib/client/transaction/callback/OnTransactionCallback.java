/*
 * Declares callbacks for a transaction's start, finish, variadic updates, timeout, error and
 * cancellation.
 */
package com.yf.gattlib.client.transaction.callback;

/**
 * 通用常事物通知接口
 *
 */
public interface OnTransactionCallback {

	void onTransactionStart();

	void onTransactionFinished();

	void onTransactionUpdate(Object... values);

	void onTransactionTimeout();

	void onTransactionError();

	void onTransactionCancel();
}
