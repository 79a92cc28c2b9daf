/*
 * Routes characteristic traffic between stream objects and a GattClientOperator. open and close
 * add or remove a stream's listener in a map keyed by descriptor, read and write pass the stream's
 * UUIDs to the operator, and onRead fans each incoming value out to every listener registered for
 * that service and characteristic. The operator must be supplied through setOperator before read
 * or write, or they throw.
 */
package com.yf.gattlib.client.stream;

import com.yf.gattlib.client.GattClientOperator;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.exception.GattCharReadException;
import com.yf.gattlib.utils.MyLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CharStreamSystem {
	
	
	private static final String TAG = CharStreamSystem.class.getSimpleName();
	/**
	 * One listener set per descriptor; sets emptied by unregister stay in the map.
	 */
	private Map<CharDescriptor,Set<StreamListener>> mRegesteredStream;
	private GattClientOperator mClientOperator;

	
	public CharStreamSystem() {
		mRegesteredStream = new HashMap<CharDescriptor,Set<StreamListener>>();
	}
	

	/**
	 * Until this is called, or after it receives null, read and write throw with "not connected".
	 */
	public void setOperator(GattClientOperator operator) {
		mClientOperator = operator;
	}
	
	

	public void open(CharStream gattStream) {
		register(gattStream.getDescriptor(), gattStream.getReadListener());
	}

	public void close(CharStream gattStream) {
		unregister(gattStream.getDescriptor(),gattStream.getReadListener());
	}

	/**
	 * A null descriptor or listener is ignored, and the HashSet keeps a listener once even if the
	 * same stream is opened twice.
	 */
	private void register(CharDescriptor descriptor, StreamListener listener) {
		if (descriptor != null && listener != null) {
			Set<StreamListener> lstnrs = mRegesteredStream.get(descriptor);
			if (lstnrs == null) {
				lstnrs = new HashSet<StreamListener>();
				mRegesteredStream.put(descriptor, lstnrs);
			}
			if (!lstnrs.contains(listener)) {
				lstnrs.add(listener);
			}
		}
	}
	
	/**
	 * Removes only this listener, so other listeners on the same characteristic stay registered.
	 */
	private void unregister(CharDescriptor descriptor, StreamListener listener) {
		Set<StreamListener> lstnrs = mRegesteredStream.get(descriptor);
		if (lstnrs != null && lstnrs.contains(listener)) {
			lstnrs.remove(listener);
		}
	}

	public void read(CharStream gattStream) throws GattCharReadException {
		if (mClientOperator == null) {
			throw new GattCharReadException("not connected");
		}
		mClientOperator.readCharacteristic(
				gattStream.getDescriptor().getServiceUuid(), 
				gattStream.getDescriptor().getCharUuid());
	}

	public void write(CharStream gattStream, byte[] value) throws GattCharNotWrittenException{
		if (mClientOperator == null) {
			throw new GattCharNotWrittenException("not connected");
		}
		mClientOperator.writeCharacteristic(
				gattStream.getDescriptor().getServiceUuid(), 
				gattStream.getDescriptor().getCharUuid(), value);
	}


	/**
	 * The packet size and interval go to the operator unchanged.
	 */
	public void write(CharStream gattStream, byte[] value, int packetize, int composeIntervalInMillis) throws GattCharNotWrittenException {
		if (mClientOperator == null) {
			throw new GattCharNotWrittenException("not connected");
		}
		mClientOperator.writeCharacteristic(
				gattStream.getDescriptor().getServiceUuid(), 
				gattStream.getDescriptor().getCharUuid(), 
				value,
				packetize,
				composeIntervalInMillis);
	}


	public void onRead(String deviceAddress, UUID serviceUuid, UUID characteriticUuid, byte[] value) {
		// A fresh descriptor serves as the lookup key; this finds the registered set only because
		// CharDescriptor compares by UUID value.
		Set<StreamListener> streamLstnrs = mRegesteredStream.get(new CharDescriptor(serviceUuid, characteriticUuid));
		MyLog.d(TAG, "onRead:" + serviceUuid + "," + characteriticUuid + ", " + MyLog.byteArrayToHex(value));
		if (streamLstnrs == null) {
			MyLog.d(TAG, "onRead: set is null");
		} else {
			for (StreamListener lstnr : streamLstnrs) {
				lstnr.onRead(deviceAddress, serviceUuid, characteriticUuid, value);
			}
		}
	}
	

	
	/**
	 * Drops every registration but keeps the operator.
	 */
	public void close() {
		mRegesteredStream.clear();	
	}


}
