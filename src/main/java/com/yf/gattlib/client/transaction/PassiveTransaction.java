/*
 * Base for transactions the watch starts. onStart is final and always throws, so subclasses only
 * handle incoming values in onGetValue and acknowledge them through response. Timeout and cancel
 * are no-ops, and the live time is 4000.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;

/**
 * Passive ordinary gatt client transaction
 *
 */
public abstract class PassiveTransaction extends BaseTransaction {


  @Override
  public long onGetLiveTime() {
    return 4000;
  }

  @Override
  public void onTimeout() {
  }

  @Override
  public void onCancel() {
  }

  @Override
  public abstract boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException;

  @Override
  public final void onStart() throws DeviceTransactionException {
    throw new DeviceTransactionException("Passive transaction, unsupport start");
  }

  protected void response(byte[] srcValue) throws DeviceTransactionException {
      YFProtocolUtil.responseDeviceCmd(srcValue);
  }
}
