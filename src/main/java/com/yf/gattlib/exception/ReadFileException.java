/*
 * Checked exception extending GattException directly; its three constructors simply forward the
 * message and the cause to the superclass.
 */
package com.yf.gattlib.exception;

public class ReadFileException extends GattException
{
	
	private static final long serialVersionUID = 1L;
	
	public ReadFileException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public ReadFileException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public ReadFileException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
