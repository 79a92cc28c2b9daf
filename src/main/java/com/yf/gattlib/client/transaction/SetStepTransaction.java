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
 * Sends the day's step count, distance, calories and time to the device.
 * Like SetAlarmTransaction: a header announcing the data, the device's answer, the data, and the
 * device's second answer, which is acknowledged.
 */
public class SetStepTransaction extends BaseTransaction {

  private static final int DATA_LEN = 15;

  private static final int STATE_WAITING_CMD = 1;
  private static final int STATE_WRITE = 2;
  private static final int STATE_FINISHED = 3;

  private int mState = STATE_FINISHED;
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
  public int[] onGetCommandIds() {
    return new int[]{YFProtocol.HostCmd.SET_STEP, YFProtocol.DeviceCmd.SET_STEP};
  }

  @Override
  public void onStart() throws DeviceTransactionException {
    if (mOnSetStepCallback != null) {
      mOnSetStepCallback.onSetStepStart();
    }
    write(YFProtocolUtil.obtainCommand("H2DR", YFProtocol.HostCmd.SET_STEP, DATA_LEN, 0));
    mState = STATE_WAITING_CMD;
  }

  @Override
  public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {
    if (mState == STATE_WAITING_CMD) {
      ByteBuffer bb = ByteBuffer.allocate(DATA_LEN);
      bb.order(ByteOrder.LITTLE_ENDIAN);
      // The layout the device uses for its total exercise data (GetTotalExerciseDataTransaction):
      // steps, distance, calories as ints, the time as a short, then the checksum.
      bb.putInt(mStep);
      bb.putInt(mDistance);
      bb.putInt(mCalories);
      bb.putShort((short) mTotalTime);
      byte[] data = bb.array();
      Verifier.addChecksumToEnd(data);
      write(data);
      mState = STATE_WRITE;
      return true;
    }
    if (mState == STATE_WRITE) {
      YFProtocolUtil.responseDeviceCmd(value);
      mState = STATE_FINISHED;
      if (mOnSetStepCallback != null) {
        mOnSetStepCallback.onSetStepFinish();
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

  @Override
  public void onError(DeviceTransactionException cause) {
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
