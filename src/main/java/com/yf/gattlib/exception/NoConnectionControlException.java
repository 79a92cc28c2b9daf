/*
 * Checked exception under DeviceControlException; its constructors only forward message and cause,
 * so DeviceControlException or GattException handlers also catch it.
 */
package com.yf.gattlib.exception;

/**
 * 蓝牙没有连接不能控制
 * 
 */
public class NoConnectionControlException extends DeviceControlException
{

	private static final long serialVersionUID = 1L;


	public NoConnectionControlException(String detailMessage)
	{
		super(detailMessage);
	}


	public NoConnectionControlException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}


	public NoConnectionControlException(Throwable throwable)
	{
		super(throwable);
	}

}
