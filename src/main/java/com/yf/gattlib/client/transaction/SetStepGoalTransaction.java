/*
 * Sets the step goal by sending SET_STEP_GOAL with a 4-byte payload holding the goal as a
 * little-endian int. The given callback is passed to setCallback.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * SetStepGoal
 *
 */
public class SetStepGoalTransaction extends SyncDataTransaction {

  private long mStepGoal;

  public SetStepGoalTransaction(long stepGoal, OnTransactionCallback cb) {
    mStepGoal = stepGoal;
    setCallback(cb);
  }

  @Override
  protected byte[] getCommand() {
    return YFProtocolUtil
        .obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.SET_STEP_GOAL, 4, 0);
  }

  @Override
  protected byte[] getData() {
    ByteBuffer bb = ByteBuffer.allocate(4);
    bb.order(ByteOrder.LITTLE_ENDIAN);
    // The cast keeps only the long's low 32 bits. For example, 10000 becomes the bytes 10 27 00
    // 00.
    bb.putInt((int) mStepGoal);
    return bb.array();
  }
}
