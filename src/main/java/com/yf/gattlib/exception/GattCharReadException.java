/*
 * Checked exception extending GattException directly; its three constructors forward message and
 * cause unchanged, so it differs from its parent only by type.
 */
package com.yf.gattlib.exception;

/**
 * BLE Gatt通道负责读数据的异常
 *
 */
public class GattCharReadException extends GattException
{
	
	private static final long serialVersionUID = 1L;
	
	public GattCharReadException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public GattCharReadException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public GattCharReadException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
