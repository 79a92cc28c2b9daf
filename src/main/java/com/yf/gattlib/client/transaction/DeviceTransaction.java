package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;
import com.yf.gattlib.exception.DeviceTransactionException;

/**
 * Implementations write their command in onStart and receive each reply in onGetValue. Returning
 * false there ends the exchange.
 */
public interface DeviceTransaction {

    /**
     * Returns the array of command's IDs.
     * @return the array of command's IDs.
     */
    public int[] onGetCommandIds();

    /**
     * @return Returns true if this transaction expects further values,
     *         otherwise false.
     */
    public boolean onGetValue(byte[] value, Object... values) throws DeviceTransactionException;

    /**
     * Starts the execution of this transaction.
     */
    public void onStart() throws DeviceTransactionException;

    /**
     * Sets the callback for this transaction.
     * @param transactionCallback the transaction callback.
     */
    public void setCallback(OnTransactionCallback transactionCallback);

    /**
     *
     * @return the implementation of transaction callback.
     */
    public OnTransactionCallback onGetCallback();

    /**
     * Returns the max live time of this transaction.
     * @return the max live time in ms.
     */
    public long onGetLiveTime();

    /**
     * Wake up this transaction and allows it to do some operations which is to
     * be cancelled.
     */
    public void onCancel();

    /**
     * Wake up this transaction and allows it to do some operations which is
     * timeout.
     */
    public void onTimeout();

    /**
     * Late to handle this transaction.
     * @param e the occurred exception.
     */
    public void onBusy(DeviceTransactionException e);

    /**
     *
     * @param e the occurred exception.
     */
    public void onError(DeviceTransactionException e);
}
