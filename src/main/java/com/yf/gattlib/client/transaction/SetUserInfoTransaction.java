package com.yf.gattlib.client.transaction;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.Verifier;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Sends the user's weight (kg) and height to the device.
 * Like SetAlarmTransaction: a header announcing the data, the device's answer, the data, and the
 * device's second answer, which is acknowledged.
 */
public class SetUserInfoTransaction extends BaseTransaction {

  private static final int DATA_LEN = 3;

  private static final int STATE_WAITING_CMD = 1;
  private static final int STATE_WRITE = 2;
  private static final int STATE_FINISHED = 3;

  private int mState = STATE_FINISHED;
  private final int mWeightKg;
  private final int mHeight;
  private OnSetUserInfoCallback mOnSetUserInfoCallback;

  public SetUserInfoTransaction(OnSetUserInfoCallback callback, int weightKg, int height) {
    mOnSetUserInfoCallback = callback;
    mWeightKg = weightKg;
    mHeight = height;
  }

  @Override
  public int[] onGetCommandIds() {
    return new int[]{YFProtocol.HostCmd.SET_USER_INFO, YFProtocol.DeviceCmd.SET_USER_INFO};
  }

  @Override
  public void onStart() throws DeviceTransactionException {
    if (mOnSetUserInfoCallback != null) {
      mOnSetUserInfoCallback.onSetUserInfoStart();
    }
    write(YFProtocolUtil.obtainCommand("H2DR", YFProtocol.HostCmd.SET_USER_INFO, DATA_LEN, 0));
    mState = STATE_WAITING_CMD;
  }

  @Override
  public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {
    if (mState == STATE_WAITING_CMD) {
      ByteBuffer bb = ByteBuffer.allocate(DATA_LEN);
      bb.order(ByteOrder.LITTLE_ENDIAN);
      // Weight in kg, height, each one byte, then the checksum.
      bb.put((byte) mWeightKg);
      bb.put((byte) mHeight);
      byte[] data = bb.array();
      Verifier.addChecksumToEnd(data);
      write(data);
      mState = STATE_WRITE;
      return true;
    }
    if (mState == STATE_WRITE) {
      YFProtocolUtil.responseDeviceCmd(value);
      mState = STATE_FINISHED;
      if (mOnSetUserInfoCallback != null) {
        mOnSetUserInfoCallback.onSetUserInfoFinish();
      }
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

  @Override
  public void onError(DeviceTransactionException cause) {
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
