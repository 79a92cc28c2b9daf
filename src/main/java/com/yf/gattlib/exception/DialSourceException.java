/*
 * Checked exception extending GattException directly; it adds no fields, and its three
 * constructors pass message and cause unchanged to the parent.
 */
package com.yf.gattlib.exception;

public class DialSourceException extends GattException
{
	
	private static final long serialVersionUID = -3325078470220551411L;
	
	public DialSourceException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public DialSourceException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public DialSourceException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
