/*
 * The contract each client state implements: take incoming device frames, accept or reject a host
 * transaction, cancel a given transaction, and reset.
 */
package com.yf.gattlib.client.state;

import com.yf.gattlib.client.transaction.DeviceTransaction;
import com.yf.gattlib.exception.DeviceTransactionException;

public interface StateHandler
{
    public void handleData(String address, String uuid, byte[] value);

    public void handleTransaction(DeviceTransaction transaction) throws DeviceTransactionException;
    
    public void cancelTransaction(DeviceTransaction dt);
    
    public void onReset();
}
