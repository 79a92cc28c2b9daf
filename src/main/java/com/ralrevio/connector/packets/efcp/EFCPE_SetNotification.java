/*
 * Event packet decoded in a fixed order. The sequence ID and command ID are one byte each, then
 * come a four-byte UID and an attribute ID byte. Any remaining bytes are the payload, which is
 * null when nothing follows.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

import java.util.Arrays;

public class EFCPE_SetNotification  extends EFCPE_Packet {
	
	private final int sequenceID;
	private final int commandID;
	private final long uid;
	private final int attID;
	private final byte[] data;

	public EFCPE_SetNotification(Decoder decoder) {
		super(Packet.Type.EFCPE_SetNotification);

		this.sequenceID = decoder.uint8();
		this.commandID = decoder.uint8();
		this.uid = decoder.uint32();
		this.attID = decoder.uint8();
		
		if (decoder.remaining() > 0) {
			this.data = decoder.copyRemaining();
		} else {
			this.data = null;
		}
	}
	public int getUID() {
		// The cast keeps only the low 32 bits, so a uid of 4294967295 comes back as -1.
		return (int)uid;
	}
	
	public int getAttID() {
		return attID;
	}
	
	public int getSequenceID() {
		return sequenceID;
	}
	
	public int getCommandID() {
		return commandID;
	}
	
	public byte[] getData() {
		return data;
	}
	
	@Override
	public String toString() {
		return getClass().getName() + " [sequenceNumber=" + sequenceID + ", UID=" + uid + " ,commandID=" 
				+ commandID + " , data=" + Arrays.toString(data) + "]";
	}
}
