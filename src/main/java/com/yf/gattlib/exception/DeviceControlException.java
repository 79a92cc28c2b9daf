/*
 * Checked parent for the device-control exceptions, itself a GattException; its three constructors
 * only forward the message and the cause to the superclass.
 */
package com.yf.gattlib.exception;

public class DeviceControlException extends GattException
{
	
	private static final long serialVersionUID = 1L;
	
	public DeviceControlException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public DeviceControlException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public DeviceControlException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
