/*
 * Checked exception extending GattException directly; it adds no state, and each of its
 * constructors forwards the message and the cause to the parent unchanged.
 */
package com.yf.gattlib.exception;

/**
 * BLE Gatt通道负责写数据的异常
 * 
 */
public class GattCharNotWrittenException extends GattException
{
	
	private static final long serialVersionUID = 1L;
	
	public GattCharNotWrittenException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public GattCharNotWrittenException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public GattCharNotWrittenException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
