package com.yf.gattlib.client.transaction;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.Verifier;

/**
 * Sends the user's weight (kg) and height, one byte each, then the checksum. Like
 * SetAlarmTransaction: a header announcing the data, the device's echo, the data, and the
 * device's second echo, which is acknowledged.
 */
public class SetUserInfoTransaction extends BaseTransaction {

  private static final int DATA_LEN = 3;

  private boolean mDataWritten;
  private final int mWeightKg;
  private final int mHeight;
  private OnSetUserInfoCallback mOnSetUserInfoCallback;

  public SetUserInfoTransaction(OnSetUserInfoCallback callback, int weightKg, int height) {
    mOnSetUserInfoCallback = callback;
    mWeightKg = weightKg;
    mHeight = height;
  }

  @Override
  public void onStart() throws DeviceTransactionException {
    if (mOnSetUserInfoCallback != null) {
      mOnSetUserInfoCallback.onSetUserInfoStart();
    }
    mDataWritten = false;
    write(YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.SET_USER_INFO, DATA_LEN, 0));
  }

  @Override
  public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {
    if (YFProtocolUtil.getCommandCode(value) == YFProtocol.HostCmd.SET_USER_INFO) {
      if (!mDataWritten) {
        byte[] data = {(byte) mWeightKg, (byte) mHeight, 0};
        Verifier.addChecksumToEnd(data);
        write(data);
        mDataWritten = true;
        return true;
      }
      YFProtocolUtil.responseDeviceCmd(value);
      if (mOnSetUserInfoCallback != null) {
        mOnSetUserInfoCallback.onSetUserInfoFinish();
      }
    } else if (mOnSetUserInfoCallback != null) {
      mOnSetUserInfoCallback.onSetUserInfoFail();
    }
    return false;
  }

  private static void write(byte[] value) throws DeviceTransactionException {
    try {
      GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(value);
    } catch (GattCharNotWrittenException e) {
      throw new DeviceTransactionException(e);
    }
  }

  @Override
  public void onCancel() {
    if (mOnSetUserInfoCallback != null) {
      mOnSetUserInfoCallback.onSetUserInfoFail();
    }
  }

  @Override
  public void onTimeout() {
    if (mOnSetUserInfoCallback != null) {
      mOnSetUserInfoCallback.onSetUserInfoTimeout();
    }
  }

  @Override
  public void onBusy(DeviceTransactionException cause) {
    if (mOnSetUserInfoCallback != null) {
      mOnSetUserInfoCallback.onSetUserInfoFail();
    }
  }

  public interface OnSetUserInfoCallback {

    public void onSetUserInfoStart();

    public void onSetUserInfoTimeout();

    public void onSetUserInfoFail();

    public void onSetUserInfoFinish();
  }
}
