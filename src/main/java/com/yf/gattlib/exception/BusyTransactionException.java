/*
 * Checked exception under DeviceTransactionException; its constructors only forward message and
 * cause, so catching DeviceTransactionException or GattException also catches it.
 */
package com.yf.gattlib.exception;

/**
 * 蓝牙数据交换繁忙异常
 */
public class BusyTransactionException extends DeviceTransactionException
{

	private static final long serialVersionUID = 1L;


	public BusyTransactionException(String detailMessage)
	{
		super(detailMessage);
	}


	public BusyTransactionException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);

	}


	public BusyTransactionException(Throwable throwable)
	{
		super(throwable);

	}

}
