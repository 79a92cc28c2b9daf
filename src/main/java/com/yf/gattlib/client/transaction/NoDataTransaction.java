/*
 * Base for commands without a payload. getData is fixed to null, the live time is 2500, and every
 * incoming value returns false.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.exception.DeviceTransactionException;

/**
 * Gatt client transaction that sends a command without data
 *
 */
public abstract class NoDataTransaction extends SyncDataTransaction {

  /**
   * Final, so subclasses such as IntoDialMode override only getCommand.
   */
  @Override
  protected final byte[] getData() {
    return null;
  }

  @Override
  public long onGetLiveTime() {
    return 2500;
  }

  @Override
  public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {
    return false;
  }
}
