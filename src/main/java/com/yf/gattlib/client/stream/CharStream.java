/*
 * Contract for a stream over one characteristic: open binds the UUIDs and listener, read and write
 * act on that characteristic, close drops the registration, and the getters return what open
 * stored.
 */
package com.yf.gattlib.client.stream;

import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.exception.GattCharReadException;

import java.util.UUID;

public interface CharStream {

	
	public void open(UUID serviceUuid, UUID cha, StreamListener listener);

	public void read() throws GattCharReadException;

	public void write(byte[] value) throws GattCharNotWrittenException;

	public void write(byte[] value, int packetsize, int composeInterval) throws GattCharNotWrittenException;
	
	public void close();

	public CharDescriptor getDescriptor();

	public StreamListener getReadListener();

}
