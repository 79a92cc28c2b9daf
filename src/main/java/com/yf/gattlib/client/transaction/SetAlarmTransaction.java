/*
 * Writes alarm settings to the watch in two steps. onStart sends the SET_ALARM_DATA header. When a
 * reply with that code arrives in the waiting state, the 15-byte alarm payload is checksummed and
 * written. A second reply with that code is acknowledged and finishes the run. Any other reply, or
 * a payload of the wrong length, sets the error state and fires the fail callback. The callback
 * may be null, so every call to it is guarded.
 */
package com.yf.gattlib.client.transaction;

import android.util.Log;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.MyLog;
import com.yf.gattlib.utils.Verifier;

public class SetAlarmTransaction extends BaseTransaction {

  private static final String TAG = SetAlarmTransaction.class.getSimpleName();


  /**
   * Starts as finished; only a successful header write in onStart moves it to waiting.
   */
  private int mState = STATE_FINISHED;
  private static final int STATE_WAITING_CMD = 1;
  private static final int STATE_FINISHED = 2;
  private static final int STATE_ERROR = 3;
  private static final int STATE_WRITE = 4;
  private static final int DATA_LEN = 15;

  private byte[] alarmData;
  public OnSetAlarmCallback mOnSetAlarmCallback;

  public SetAlarmTransaction(SetAlarmTransaction.OnSetAlarmCallback callback, byte[] mdata) {
    mOnSetAlarmCallback = callback;
    alarmData = mdata;
  }

  @Override
  public long onGetLiveTime() {
    return 4000;
  }

  @Override
  public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {
    boolean result = false;
    switch (mState) {
      case STATE_WAITING_CMD:
        int code = YFProtocolUtil.getCommandCode(value);
        // The payload must be exactly DATA_LEN, 15 bytes. A null payload or any other length falls
        // through to the error state.
        if (code == YFProtocol.HostCmd.SET_ALARM_DATA && alarmData != null
            && alarmData.length == DATA_LEN) {
          Verifier.addChecksumToEnd(alarmData);
          MyLog.e(TAG, "alarmData=" + MyLog.byteArrayToHex(alarmData));
          try {
            GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(alarmData);
          } catch (GattCharNotWrittenException e) {
            throw new DeviceTransactionException(e);
          }
          mState = STATE_WRITE;
          return true;

        }
        mState = STATE_ERROR;

        break;

      case STATE_WRITE:
        int code1 = YFProtocolUtil.getCommandCode(value);
        if (code1 == YFProtocol.HostCmd.SET_ALARM_DATA) {
          YFProtocolUtil.responseDeviceCmd(value);
          Log.e(TAG, "finish");
          if (mOnSetAlarmCallback != null) {
            mOnSetAlarmCallback.onSetAlarmFinish();
          }
          // This early return skips the shared fail callback below; result is still false here.
          return result;
        } else {
          mState = STATE_ERROR;
        }

        break;
    }
    // Reached from both error branches and from any state without a case, such as finished or
    // error, so each unexpected packet reports failure.
    if (mOnSetAlarmCallback != null) {
      mOnSetAlarmCallback.onSetAlarmFail();
    }
    return result;
  }

  @Override
  public void onStart() throws DeviceTransactionException {
    if (mOnSetAlarmCallback != null) {
      mOnSetAlarmCallback.onSetAlarmStart();
    }
    // The header passes DATA_LEN as its third argument, the same length the payload is checked
    // against in onGetValue.
    byte[] cmd = YFProtocolUtil
        .obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.SET_ALARM_DATA, DATA_LEN, 0);
    MyLog.e(TAG, "obtainCommand=" + MyLog.byteArrayToHex(cmd));
    try {
      GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(cmd);
      mState = STATE_WAITING_CMD;
    } catch (GattCharNotWrittenException e) {
      throw new DeviceTransactionException(e);
    }
  }

  @Override
  public void onCancel() {
    if (mOnSetAlarmCallback != null) {
      mOnSetAlarmCallback.onSetAlarmFail();
    }
  }

  @Override
  public void onTimeout() {

    if (mOnSetAlarmCallback != null) {
      mOnSetAlarmCallback.onSetAlarmTimeout();
    }
  }

  @Override
  public void onBusy(DeviceTransactionException cause) {
    if (mOnSetAlarmCallback != null) {
      mOnSetAlarmCallback.onSetAlarmFail();
    }
  }


  public interface OnSetAlarmCallback {

    public void onSetAlarmStart();

    public void onSetAlarmTimeout();

    public void onSetAlarmFail();

    public void onSetAlarmFinish();
  }
}
