/*
 * Callback receiving each value delivered for a characteristic it was registered on.
 */
package com.yf.gattlib.client.stream;

import java.util.UUID;

public interface StreamListener {


	public void onRead(String deviceAddress, UUID serviceUuid, UUID characteristicUuid, byte[] value);

}
