/*
 * Base for event packets that carry one part of a download: the subclass supplies the packet type,
 * then the constructor reads a one-byte sequence number and keeps whatever bytes follow as the
 * part's payload.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

import java.util.Arrays;

public abstract class EFCPE_DownloadPartPacket extends EFCPE_Packet {

	private final int sequenceNumber;
	
	private final byte[] data;
	
	public EFCPE_DownloadPartPacket(Packet.Type type, Decoder decoder) {
		super(type);
		
		this.sequenceNumber = decoder.uint8();
		
		// With no bytes after the sequence number, data is null rather than an empty array, so
		// callers must check for null.
		if (decoder.remaining() > 0) {
			this.data = decoder.copyRemaining();
		} else {
			this.data = null;
		}
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [sequenceNumber=" + sequenceNumber + ", data="
				+ Arrays.toString(data) + "]";
	}
}
