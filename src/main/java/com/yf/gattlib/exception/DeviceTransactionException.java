/*
 * Checked parent for the transaction exceptions, itself a GattException; its three constructors
 * forward message and cause unchanged, adding no state of their own.
 */
package com.yf.gattlib.exception;

/**
 * 数据交换异常
 *
 */
public class DeviceTransactionException extends GattException
{

	private static final long serialVersionUID = 1L;


	public DeviceTransactionException(String detailMessage)
	{
		super(detailMessage);
	}


	public DeviceTransactionException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}


	public DeviceTransactionException(Throwable throwable)
	{
		super(throwable);
	}
}
