/*
 * Reads per-day exercise totals from the watch. onStart requests day 0. Each reply then passes
 * through onGetValue, which first waits for the device's send-data command and acknowledges it. It
 * then decodes the 14-byte record that follows and reports it through the callback. After each
 * record, the next day index from the supplied list is requested, until the list runs out and the
 * finish callback fires. mState, dataBuff, dayIndex and index carry the progress between these
 * calls.
 */
package com.yf.gattlib.client.transaction;

import android.util.Log;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.MyLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/*
 * Get total exercise data per day from watch
 *
 */
public class GetTotalExerciseDataTransaction extends BaseTransaction {


  private static final String TAG = GetTotalExerciseDataTransaction.class.getSimpleName();


  private static final int STATE_WAITING_CMD = 1;
  private static final int STATE_RECEIVING_DATA = 2;
  private static final int STATE_FINISHED = 3;
  private static final int STATE_ERROR = 4;

  /**
   * Starts as finished. Only a successful write in startRead moves it to waiting.
   */
  private int mState = STATE_FINISHED;
  private static final int DATA_LEN = 14;
  /**
   * Holds one record: step, distance and calorie as ints plus a two-byte duration, 4+4+4+2 = 14
   * bytes. The byte order is set in onStart before the first record is decoded.
   */
  private ByteBuffer dataBuff = ByteBuffer.allocate(DATA_LEN);

  private OnReadTotalDataCallback mOnReadTotalDataCallback;
  /**
   * Used when the constructor gets a null callback, so every callback call can skip a null check.
   */
  private static final OnReadTotalDataCallback sDummyCallback = new OnReadTotalDataCallback() {
    @Override
    public void onReadTotalDataTimeout() {
    }

    @Override
    public void onReadTotalDataStart() {

    }

    @Override
    public void onReadTotalOneDate(int stepCount, int calorie, int distance,
        int watchRunTime, int dayIndex,String mac) {

    }

    @Override
    public void onReadTotalDataFinish() {

    }

    @Override
    public void onReadTotalDataFail() {

    }
  };
  /**
   * Day requested by the current command: 0 for the first read, then values taken from indexList.
   */
  private int dayIndex = 0;
  /**
   * Header packet of the device's send-data command, kept so the same acknowledgement can be sent
   * again once its record is decoded.
   */
  private byte[] responseValues;
  private List<Integer> indexList;
  /**
   * Position in indexList of the next day to request.
   */
  private int index = 0;
  private String address;

  public GetTotalExerciseDataTransaction(OnReadTotalDataCallback callback,
      List<Integer> mlist) {
    if (callback == null) {
      mOnReadTotalDataCallback = sDummyCallback;
    } else {
      mOnReadTotalDataCallback = callback;
    }
    this.indexList = mlist;
  }

  @Override
  public long onGetLiveTime() {
    // A list of extra days means several request rounds, so the transaction gets 25000 instead of
    // 5000.
    if (indexList != null && indexList.size() > 0) {
      return 25000;
    } else {
      return 5000;
    }
  }

  @Override
  public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {
    boolean result = false;
    switch (mState) {
      case STATE_WAITING_CMD:
        int cmd = YFProtocolUtil.getCommandCode(value);
        MyLog.i(TAG, "GetTotalExerciseDataTransaction STATE_WAITING_CMD,code=" + cmd);
        if (cmd == YFProtocol.DeviceCmd.SEND_TOTAL_EXERCISE_DATA) {
          mState = STATE_RECEIVING_DATA;
          responseValues = value;
          YFProtocolUtil.responseDeviceCmd(value);
          result = true;
        } else if (cmd == YFProtocol.HostCmd.GET_TOTAL_EXERCISE_DATA) {
          result = true;
        } else {
          mState = STATE_ERROR;
          mOnReadTotalDataCallback.onReadTotalDataFail();
        }
        break;
      case STATE_RECEIVING_DATA:
        Log.e(TAG, "STATE_RECEIVING_DATA,value.length=" + value.length
            + ",dataBuff.remaining()=" + dataBuff.remaining());
        // extra must hold at least one element. Its first element is taken as the device address
        // and passed to the callback with the record.
        address = String.valueOf(extra[0]);
        // A packet longer than the room left in the 14-byte buffer ends the read in the error
        // state, and the fail callback fires.
        if (dataBuff.remaining() < value.length) {
          mState = STATE_ERROR;
          mOnReadTotalDataCallback.onReadTotalDataFail();
          result = false;
          break;

        }
        dataBuff.put(value);
        // Rewinding makes the reads below start at offset 0 of the record just written.
        dataBuff.rewind();
        MyLog.i(TAG, MyLog.byteArrayToHex(value));
        int step = dataBuff.getInt();
        int distance = dataBuff.getInt();
        int calorie = dataBuff.getInt();
        // The callback takes calorie before distance, while the record holds distance before
        // calorie.
        int duration = dataBuff.getShort();
        Log.e(TAG, "stepCount=" + step + ",distance=" + distance + ",calorie="
            + calorie + ",totalTime=" + duration + ",mid="+address+ ",dayIndex=" + dayIndex);

        // the day index is reported to the callback with its sign inverted
        mOnReadTotalDataCallback
            .onReadTotalOneDate(step, calorie, distance,
                duration, dayIndex * (-1),address);
        if (responseValues != null) {
          YFProtocolUtil.responseDeviceCmd(responseValues);
        }
        mState = STATE_FINISHED;


        // With indexList [1, 2], day 0 is read first. This branch then requests day 1 (index
        // becomes 1) and then day 2 (index becomes 2). After day 2, index equals the size and the
        // finish callback fires, giving three records in all.
        if (indexList != null && indexList.size() > 0 && index < indexList.size()) {
          dayIndex = indexList.get(index);
          MyLog.i(TAG, "dayIndex=" + dayIndex);
          startRead();
          index++;
          result = true;
        } else {
          mOnReadTotalDataCallback.onReadTotalDataFinish();
        }
        break;
      default:
        // Packets arriving in the finished or error state report failure and return false.
        mOnReadTotalDataCallback.onReadTotalDataFail();
        break;
    }
    return result;
  }

  @Override
  public void onStart() throws DeviceTransactionException {
    mOnReadTotalDataCallback.onReadTotalDataStart();
    dataBuff.order(ByteOrder.LITTLE_ENDIAN);
    // Resetting dayIndex and index lets a run restart from day 0.
    dayIndex = 0;
    index = 0;
    startRead();
    MyLog.i(TAG, "GetTotalExerciseDataTransaction onStart");
  }

  private void startRead() throws DeviceTransactionException {
    // Puts the buffer back to position 0, so the next record is written from the start with all 14
    // bytes remaining.
    dataBuff.rewind();
    byte[] cmd = YFProtocolUtil
        .obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.GET_TOTAL_EXERCISE_DATA, 0, dayIndex);
    try {
      GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(cmd);
      // If writeRx throws, mState keeps its previous value and the failure is rethrown wrapped.
      mState = STATE_WAITING_CMD;
    } catch (GattCharNotWrittenException e) {
      throw new DeviceTransactionException(e);
    }
  }


  @Override
  public void onCancel() {
    mOnReadTotalDataCallback.onReadTotalDataFail();
  }

  @Override
  public void onTimeout() {
    mOnReadTotalDataCallback.onReadTotalDataTimeout();
  }


  public interface OnReadTotalDataCallback {

    public void onReadTotalDataStart();

    public void onReadTotalDataTimeout();

    public void onReadTotalDataFail();

    public void onReadTotalDataFinish();

    public void onReadTotalOneDate(int stepCount, int calorie, int distance,
        int totalTime, int dayIndex,String mac);
  }
}
