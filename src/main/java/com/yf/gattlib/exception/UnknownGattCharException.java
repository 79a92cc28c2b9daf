/*
 * Checked exception extending GattException directly; it adds no fields, and its three
 * constructors forward message and cause to the superclass unchanged.
 */
package com.yf.gattlib.exception;

/**
 * 未发现Gatt通道异常
 * 
 */
public class UnknownGattCharException extends GattException
{
	
	private static final long serialVersionUID = 1L;
	
	public UnknownGattCharException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public UnknownGattCharException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public UnknownGattCharException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
