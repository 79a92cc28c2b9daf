/*
 * Checked exception extending GattException directly; it adds no state, and its three constructors
 * pass the message and cause through unchanged.
 */
package com.yf.gattlib.exception;

/**
 * 将Gatt设置为服务异常
 * 
 */
public class OpenGattServerExecption extends GattException
{
	
	private static final long serialVersionUID = 1L;
	
	public OpenGattServerExecption(String detailMessage)
	{
		super(detailMessage);
	}
	
	public OpenGattServerExecption(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public OpenGattServerExecption(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
