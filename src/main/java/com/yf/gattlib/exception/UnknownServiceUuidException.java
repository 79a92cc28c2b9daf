/*
 * Checked exception that extends Exception rather than GattException, so handlers catching
 * GattException do not catch it.
 */
package com.yf.gattlib.exception;

public class UnknownServiceUuidException extends Exception
{
	private static final long serialVersionUID = 1L;


	public UnknownServiceUuidException(String detailMessage)
	{
		super(detailMessage);
	}


	public UnknownServiceUuidException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}


	public UnknownServiceUuidException(Throwable throwable)
	{
		super(throwable);
	}
}
