/*
 * Checked exception under DeviceControlException; its three constructors only forward message and
 * cause, so it is caught by DeviceControlException or GattException handlers.
 */
package com.yf.gattlib.exception;

/**
 * Gatt还没有设定
 * 
 */
public class GattNotInitializedException extends DeviceControlException
{
	private static final long serialVersionUID = 1L;


	public GattNotInitializedException(String detailMessage)
	{
		super(detailMessage);
	}


	public GattNotInitializedException(Throwable throwable)
	{
		super(throwable);
	}


	public GattNotInitializedException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

}
