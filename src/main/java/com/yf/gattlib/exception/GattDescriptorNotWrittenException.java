/*
 * Checked exception extending GattException directly; it adds no fields of its own, and its three
 * constructors simply pass the message and the cause up to the superclass.
 */
package com.yf.gattlib.exception;

/**
 * BLE Gatt描述写数据的异常
 * 
 */
public class GattDescriptorNotWrittenException extends GattException
{
	
	private static final long serialVersionUID = 1L;
	
	public GattDescriptorNotWrittenException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public GattDescriptorNotWrittenException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public GattDescriptorNotWrittenException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
