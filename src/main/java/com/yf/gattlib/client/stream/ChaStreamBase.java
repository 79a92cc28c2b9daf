/*
 * Binds one characteristic, named by service and characteristic UUID, and one read listener to a
 * shared CharStreamSystem. Every open, read, write and close is forwarded to that system with this
 * object as the argument, and the system reads the descriptor and listener back through the
 * getters.
 */
package com.yf.gattlib.client.stream;

import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.exception.GattCharReadException;

import java.util.UUID;

public class ChaStreamBase implements CharStream {

	private CharDescriptor mDescriptor;
	private StreamListener mReadListener;
	private CharStreamSystem mSystem;
	
	public ChaStreamBase(CharStreamSystem system) {
		mSystem = system;
	}
	
	/**
	 * Both fields are set before mSystem.open because the system registers by calling the getters;
	 * before open the descriptor is null, so read, write and close have nothing to act on.
	 */
	@Override
	public void open(UUID serviceUuid, UUID cha, StreamListener listener) {
		mDescriptor = new CharDescriptor(serviceUuid, cha);
		mReadListener = listener;
		mSystem.open(this);
	}


	@Override
	public void read() throws GattCharReadException {
		mSystem.read(this);
	}

	@Override
	public void write(byte[] value) throws GattCharNotWrittenException {
		mSystem.write(this, value);
	}
	
	@Override
	public void write(byte[] value, int packetsize, int packageInterval) throws GattCharNotWrittenException {
		mSystem.write(this, value, packetsize, packageInterval);
	}
	

	@Override
	public void close() {
		mSystem.close(this);
	}

	@Override
	public CharDescriptor getDescriptor() {
		return mDescriptor;
	}
	
	@Override
	public StreamListener getReadListener() {
		return mReadListener;
	}
}
