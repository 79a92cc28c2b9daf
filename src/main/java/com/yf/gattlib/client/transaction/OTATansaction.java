/*
 * Sends the UPGRADE command to the watch. On the first reply, whatever its content, it hands over
 * to the OTA step: the listener's toOta if a listener was given, otherwise the onOta hook, whose
 * default body is empty. A failed write turns on automatic reconnection before the error is
 * rethrown. Timeout and cancel do nothing.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.MyLog;

/*
 * OTA
 *
 */
public class OTATansaction extends BaseTransaction {
  private static final String TAG = OTATansaction.class.getSimpleName();

  private int mState;
  private final int STATE_SENDING_OTA = 1;
  private final int STATE_FINISHED = 2;

  private ToOtaListener mToOtaListener;

  public OTATansaction() {
  }

  public OTATansaction(ToOtaListener listener) {
    mToOtaListener = listener;
  }

  @Override
  public long onGetLiveTime() {
    return 5000;
  }

  /**
   * Runs only when no listener was given in the constructor.
   */
  protected void onOta() {
  }

  @Override
  public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {
    MyLog.d(TAG, "STATE_SENDING_OTA:" + MyLog.byteArrayToHex(value));
    // The reply is only logged, not checked; any value finishes the transaction.
    mState = STATE_FINISHED;
    if (mToOtaListener!=null) {
      mToOtaListener.toOta();
    } else {
      onOta();
    }
    return false;
  }


  @Override
  public void onStart() throws DeviceTransactionException {
    byte[] syncValue = createOTACommand();
    if (syncValue == null) {
      throw new DeviceTransactionException("syncValue is empty");
    }
    try {
      mState = STATE_SENDING_OTA;
      GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(syncValue);
    } catch (GattCharNotWrittenException e) {
      // Reconnection is enabled before rethrowing, so a failed write leaves it turned on.
      GattAppInstance.instance().getGattInstance().setAutoReconnection(true);
      throw new DeviceTransactionException(e);
    }
  }

  /***
   * OTA命令
   */
  private byte[] createOTACommand() {
    return YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.UPGRADE,
        0, 0);
  }

  @Override
  public void onTimeout() {

  }

  @Override
  public void onCancel() {

  }

  public interface ToOtaListener {
    void toOta();
  }
}
