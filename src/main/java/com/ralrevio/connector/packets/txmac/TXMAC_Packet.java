package com.ralrevio.connector.packets.txmac;

import com.ralrevio.connector.packets.Packet;

/**
 * Base of the TICKR X motion analysis packets.
 */
public abstract class TXMAC_Packet extends Packet {

	protected TXMAC_Packet(Type type) {
		super(type);
	}
}
