/*
 * Checked exception extending GattException directly; it carries only the message and cause its
 * three constructors forward to the superclass, nothing else.
 */
package com.yf.gattlib.exception;

public class FirmwareSourceException extends GattException
{
	
	private static final long serialVersionUID = 1L;
	
	public FirmwareSourceException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public FirmwareSourceException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public FirmwareSourceException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
