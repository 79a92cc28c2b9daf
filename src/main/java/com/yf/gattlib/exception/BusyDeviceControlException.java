/*
 * Checked exception under DeviceControlException; all three constructors pass the message and
 * cause straight up, so callers can catch it separately or through its parents.
 */
package com.yf.gattlib.exception;

/**
 * 当前设备正在繁忙,如果需要执行新的控制命令
 * 
 */
public class BusyDeviceControlException extends DeviceControlException
{

	private static final long serialVersionUID = 1L;


	public BusyDeviceControlException(String detailMessage)
	{
		super(detailMessage);
	}


	public BusyDeviceControlException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}


	public BusyDeviceControlException(Throwable throwable)
	{
		super(throwable);
	}
}
