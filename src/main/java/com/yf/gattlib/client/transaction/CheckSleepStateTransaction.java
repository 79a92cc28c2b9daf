/*
 * Asks the device for its sleep state and reports it through OnCheckSleepStateCallback. onStart
 * reports the start and writes CHECK_SLEEP_STATE straight to the RX characteristic. onGetValue
 * first sees the echo of that command and keeps listening, then takes the device's
 * SEND_CHECK_SLEEP_STATE message, passes its seventh byte to onCheckSleepFinish and acknowledges
 * it. Cancel and timeout map to the fail and timeout callbacks.
 */
package com.yf.gattlib.client.transaction;

import android.util.Log;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.MyLog;

public class CheckSleepStateTransaction extends BaseTransaction {
    private OnCheckSleepStateCallback mOnCheckSleepStateCallback;

    @Override
    public long onGetLiveTime() {
        // The 2000 ms limit must cover both the echo and the state message.
        return 2000;
    }

    public interface OnCheckSleepStateCallback {
        public void onCheckSleepStart();

        public void onCheckSleepFinish(int sleepState);

        public void onCheckSleepFail();

        public void onCheckSleepTimeout();
    }

    public CheckSleepStateTransaction(OnCheckSleepStateCallback mOnCheckSleepStateCallback) {
        this.mOnCheckSleepStateCallback = mOnCheckSleepStateCallback;
    }

    @Override
    public boolean onGetValue(byte[] value, Object... values) throws DeviceTransactionException {
        boolean again = false;
        Log.e("check sleep state read values", MyLog.byteArrayToHex(value));
        int code = YFProtocolUtil.getCommandCode(value);
        // The echo of the host's own command is returned as true so that the state message is
        // still received.
        if (code == YFProtocol.HostCmd.CHECK_SLEEP_STATE) {
            again = true;
            return again;
        }

        if (code == YFProtocol.DeviceCmd.SEND_CHECK_SLEEP_STATE) {
            // The byte at index 6 is widened as a signed value, so values above 127 arrive
            // negative; the message is then acknowledged to the device.
            Log.e("CheckSleepStateTransaction", "value[6]=" + value[6]);
            if (mOnCheckSleepStateCallback != null) {
                mOnCheckSleepStateCallback.onCheckSleepFinish((int) value[6]);
            }
            YFProtocolUtil.responseDeviceCmd(value);
        }

        // Any other code ends the transaction without a callback.
        return again;
    }

    @Override
    public void onStart() throws DeviceTransactionException {
        if (mOnCheckSleepStateCallback != null) {
            mOnCheckSleepStateCallback.onCheckSleepStart();
        }
        byte[] cmd = YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR,
                YFProtocol.HostCmd.CHECK_SLEEP_STATE, (short) 0, (byte) 0);
        Log.e("check sleep state write values", MyLog.byteArrayToHex(cmd));
        try {
            GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(cmd);
        } catch (GattCharNotWrittenException e) {
            throw new DeviceTransactionException(e);
        }
    }

    @Override
    public void onCancel() {
        if (mOnCheckSleepStateCallback != null) {
            mOnCheckSleepStateCallback.onCheckSleepFail();
        }
    }

    @Override
    public void onTimeout() {
        if (mOnCheckSleepStateCallback != null) {
            mOnCheckSleepStateCallback.onCheckSleepTimeout();
        }
    }
}
