/*
 * Checked exception extending GattException directly; its three constructors forward message and
 * cause unchanged, so it differs only by its type.
 */
package com.yf.gattlib.exception;

/**
 * BLE Gatt对象为空异常
 * 
 */
public class GattIsNullException extends GattException
{
	
	private static final long serialVersionUID = 1L;
	
	public GattIsNullException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public GattIsNullException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public GattIsNullException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
