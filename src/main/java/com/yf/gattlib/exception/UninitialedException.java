/*
 * Checked exception extending GattException directly; it carries only the message and cause its
 * three constructors forward to the parent class.
 */
package com.yf.gattlib.exception;

public class UninitialedException extends GattException
{
	
	private static final long serialVersionUID = 1L;
	
	public UninitialedException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public UninitialedException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public UninitialedException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
