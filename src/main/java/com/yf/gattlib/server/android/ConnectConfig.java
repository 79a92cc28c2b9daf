/*
 * Serializable holder for one connection request: a device address plus three flags, filled by
 * set.
 */
package com.yf.gattlib.server.android;

import java.io.Serializable;

public final class ConnectConfig implements Serializable{
	private static final long serialVersionUID = 2331723183230201092L;
	
	public String mAddress;
	public boolean mIsServiceAutoConnect;
	public boolean mOnlyUrat;
	public boolean mIsDeviceAutoReconnect;
	
	/**
	 * The argument order is address, onlyUart, serviceAuto, deviceAuto, which is not the field
	 * order; the method returns this so it can be chained.
	 */
	public ConnectConfig set(String address, boolean onlyUart, boolean serviceAuto,
			boolean deviceAuto){
		mAddress = address;
		mOnlyUrat = onlyUart;
		mIsServiceAutoConnect = serviceAuto;
		mIsDeviceAutoReconnect = deviceAuto;
		
		return this;
	}
}
