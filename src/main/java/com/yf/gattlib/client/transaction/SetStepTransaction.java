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
 * Sends the day's steps, distance, calories and time in the layout of the device's total
 * exercise data (GetTotalExerciseDataTransaction), then the checksum. Like SetAlarmTransaction:
 * a header announcing the data, the device's echo, the data, and the device's second echo, which
 * is acknowledged.
 */
public class SetStepTransaction extends BaseTransaction {

  private static final int DATA_LEN = 15;

  private boolean mDataWritten;
  private final int mStep;
  private final int mDistance;
  private final int mCalories;
  private final int mTotalTime;
  private OnSetStepCallback mOnSetStepCallback;

  public SetStepTransaction(OnSetStepCallback callback, int step, int distance, int calories, int totalTime) {
    mOnSetStepCallback = callback;
    mStep = step;
    mDistance = distance;
    mCalories = calories;
    mTotalTime = totalTime;
  }

  @Override
  public void onStart() throws DeviceTransactionException {
    if (mOnSetStepCallback != null) {
      mOnSetStepCallback.onSetStepStart();
    }
    mDataWritten = false;
    write(YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.SET_STEP, DATA_LEN, 0));
  }

  @Override
  public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {
    if (YFProtocolUtil.getCommandCode(value) == YFProtocol.HostCmd.SET_STEP) {
      if (!mDataWritten) {
        byte[] data = ByteBuffer.allocate(DATA_LEN).order(ByteOrder.LITTLE_ENDIAN).putInt(mStep)
            .putInt(mDistance).putInt(mCalories).putShort((short) mTotalTime).array();
        Verifier.addChecksumToEnd(data);
        write(data);
        mDataWritten = true;
        return true;
      }
      YFProtocolUtil.responseDeviceCmd(value);
      if (mOnSetStepCallback != null) {
        mOnSetStepCallback.onSetStepFinish();
      }
    } else if (mOnSetStepCallback != null) {
      mOnSetStepCallback.onSetStepFail();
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
    if (mOnSetStepCallback != null) {
      mOnSetStepCallback.onSetStepFail();
    }
  }

  @Override
  public void onTimeout() {
    if (mOnSetStepCallback != null) {
      mOnSetStepCallback.onSetStepTimeout();
    }
  }

  @Override
  public void onBusy(DeviceTransactionException cause) {
    if (mOnSetStepCallback != null) {
      mOnSetStepCallback.onSetStepFail();
    }
  }

  public interface OnSetStepCallback {

    public void onSetStepStart();

    public void onSetStepTimeout();

    public void onSetStepFail();

    public void onSetStepFinish();
  }
}
