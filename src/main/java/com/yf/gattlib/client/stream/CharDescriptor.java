/*
 * Value key naming one GATT characteristic by service and characteristic UUID, so a descriptor
 * rebuilt from incoming data finds listeners registered under an equal one.
 */
package com.yf.gattlib.client.stream;

import java.util.UUID;

public final class CharDescriptor {
	
	private UUID serviceUuid;
	private UUID chaUuid;
	
	public CharDescriptor(UUID serviceUuid, UUID chaUuid) {
		this.serviceUuid = serviceUuid;
		this.chaUuid = chaUuid;
		// fails fast on a null characteristic UUID
		chaUuid.hashCode();
	}
	
	public UUID getServiceUuid(){
		return serviceUuid;
	}
	
	public UUID getCharUuid(){
		return chaUuid;
	}
	
	/**
	 * XOR of both hashes; a null service UUID throws here, and equal service and characteristic
	 * UUIDs give 0 since x ^ x is 0.
	 */
	@Override
	public int hashCode(){
		return serviceUuid.hashCode() ^ chaUuid.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		else if (obj != null && obj instanceof CharDescriptor) {
			CharDescriptor oth = (CharDescriptor) obj;
			return (serviceUuid == oth.serviceUuid && chaUuid == oth.chaUuid) ||
					(serviceUuid != null && serviceUuid.equals(oth.serviceUuid) && 
					 chaUuid != null && chaUuid.equals(oth.chaUuid));
		} return false;
	}
	
}
