/*
 * Checked exception extending GattException directly; its three constructors only forward the
 * message and the cause to the superclass unchanged.
 */
package com.yf.gattlib.exception;

/**
 * ota前异常
 * 
 */
public class OTAException extends GattException
{
	
	private static final long serialVersionUID = 1L;
	
	public OTAException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public OTAException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public OTAException(Throwable throwable)
	{
		super(throwable);
	}
	
	
}
