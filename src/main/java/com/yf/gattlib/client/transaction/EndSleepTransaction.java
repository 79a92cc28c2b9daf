/*
 * Tells the device to end sleep and reports the result through OnEndSleepCallback. mState starts
 * as STATE_ERROR and becomes STATE_WAITING_CMD only after the command write succeeds; onGetValue
 * handles one reply and never asks for more.
 */
package com.yf.gattlib.client.transaction;

import android.util.Log;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;

public class EndSleepTransaction extends BaseTransaction {
    private static final String TAG = EndSleepTransaction.class.getSimpleName();

    private static final int STATE_WAITING_CMD = 1;
    private static final int STATE_ERROR = 2;

    /**
     * Starting in the error state means a reply that arrives before a successful write is reported
     * as a failure.
     */
    private int mState = STATE_ERROR;

    private OnEndSleepCallback mOnEndSleepCallback;

    public interface OnEndSleepCallback {
        public void onEndSleep();

        public void onEndSleepFinish();

        public void onEndSleepFail();

        public void onEndSleepTimeout();
    }

    @Override
    public long onGetLiveTime() {
        return 2000;
    }

    public EndSleepTransaction(OnEndSleepCallback mOnEndSleepCallback) {
        this.mOnEndSleepCallback = mOnEndSleepCallback;
    }

    @Override
    public boolean onGetValue(byte[] bytes, Object... objects) throws DeviceTransactionException {
        boolean again = false;
        switch (mState) {
            // A matching END_SLEEP reply is acknowledged and reported as finished; any other code
            // has no break and falls through into default, which reports failure.
            case STATE_WAITING_CMD: {
                int code = YFProtocolUtil.getCommandCode(bytes);
                // Logs only the low byte of the code.
                Log.e(TAG, "code="+(code&0xff));
                if (code == YFProtocol.HostCmd.END_SLEEP) {
                    YFProtocolUtil.responseDeviceCmd(bytes);
                    if (mOnEndSleepCallback != null) {
                        mOnEndSleepCallback.onEndSleepFinish();
                    }
                    break;
                }
            }
            default: {
                if (mOnEndSleepCallback != null) {
                    mOnEndSleepCallback.onEndSleepFail();
                }
            }
            break;
        }
        // Always false, so one reply ends the transaction.
        return again;
    }

    @Override
    public void onStart() throws DeviceTransactionException {
        if (mOnEndSleepCallback != null) {
            mOnEndSleepCallback.onEndSleep();
        }
        byte[] cmd = YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR,
                YFProtocol.HostCmd.END_SLEEP, (short) 0, (byte) 0);
        try {
            GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(cmd);
            // Changed only after the write succeeds; a failed write is rethrown and the state
            // stays STATE_ERROR.
            mState = STATE_WAITING_CMD;
        } catch (GattCharNotWrittenException e) {
            throw new DeviceTransactionException(e);
        }
    }

    @Override
    public void onCancel() {
        if (mOnEndSleepCallback != null) {
            mOnEndSleepCallback.onEndSleepFail();
        }
    }

    @Override
    public void onTimeout() {
        if (mOnEndSleepCallback != null) {
            mOnEndSleepCallback.onEndSleepTimeout();
        }
    }
}
