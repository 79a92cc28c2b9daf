/*
 * Checked base class for most exceptions in this package; the three constructors mirror
 * Exception's message and cause forms.
 */
package com.yf.gattlib.exception;

public class GattException extends Exception
{
	
	private static final long serialVersionUID = 1L;
	
	public GattException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public GattException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public GattException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
