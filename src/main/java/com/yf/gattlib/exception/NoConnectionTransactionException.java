/*
 * Checked exception under DeviceTransactionException; it adds no state, and its three constructors
 * forward message and cause, so handlers for either parent class also catch it.
 */
package com.yf.gattlib.exception;

/**
 * 蓝牙没有连接不能交换数据
 *
 */
public class NoConnectionTransactionException extends DeviceTransactionException
{

	/** Serial Version UID. */
	private static final long serialVersionUID = 1L;

	public NoConnectionTransactionException(String detailMessage)
	{
		super(detailMessage);
	}

	public NoConnectionTransactionException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public NoConnectionTransactionException(Throwable throwable)
	{
		super(throwable);
	}

}
