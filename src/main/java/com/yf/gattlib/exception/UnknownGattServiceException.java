/*
 * Checked exception extending GattException directly; its three constructors only forward the
 * message and the cause, so it differs from its parent only by type.
 */
package com.yf.gattlib.exception;

/**
 * 未发现服务Gatt异常
 * 
 */
public class UnknownGattServiceException extends GattException
{
	
	private static final long serialVersionUID = 1L;
	
	public UnknownGattServiceException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public UnknownGattServiceException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public UnknownGattServiceException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
