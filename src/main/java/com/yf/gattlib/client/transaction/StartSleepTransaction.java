/*
 * Sends a start-sleep command to the band and reports the outcome through OnStartSleepCallback.
 * onStart writes the command and arms the waiting state. onGetValue then treats a reply carrying
 * the start-sleep command code as success and any other reply as failure. Cancel and timeout map
 * to the matching callbacks.
 */
package com.yf.gattlib.client.transaction;

import android.util.Log;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;

/**
 * 向手环发送开始睡眠命令
 */
public class StartSleepTransaction extends BaseTransaction {

    private static final String TAG = StartSleepTransaction.class.getSimpleName();
    
    /**
     * 等待手环回应错误
     */
    private static final int STATE_ERROR = 2;
    
    /** 
     * 等待手环回应
     */
    private static final int STATE_WAITING_CMD = 1;
    
    /**
     * 当前状态
     */
    private int mState = STATE_ERROR;
    
    /** 监听器 */
    private OnStartSleepCallback mOnStartSleepCallback;
    
    /**
     * 
     * @param onStartSleepCallback 接收回调函数
     */
    public StartSleepTransaction(OnStartSleepCallback onStartSleepCallback) {
        this.mOnStartSleepCallback = onStartSleepCallback;
    }
    
    @Override
    public long onGetLiveTime() {
        // Fixed lifetime of 2000 for this transaction, the same whatever the reply.
        return 2000;
    }

    @Override
    public boolean onGetValue(byte[] buffer, Object... parameters)
            throws DeviceTransactionException {
        switch (mState) {
		case STATE_WAITING_CMD:
			int code = YFProtocolUtil.getCommandCode(buffer);
			Log.e(TAG, "code="+(code&0xFF));
			// A matching code is acknowledged and reported as finished; any other code falls
			// through into default and is reported as failure.
			if (code == YFProtocol.HostCmd.START_SLEEP) {
	            YFProtocolUtil.responseDeviceCmd(buffer);
	            
	            if (null != mOnStartSleepCallback) {
	                mOnStartSleepCallback.onStartSleepFinish();
	            }
				break;
			}
        default:
            if (null != mOnStartSleepCallback) {
                mOnStartSleepCallback.onStartSleepFail();
            }
            break;
        }
        
        // Returns false for every value, whatever the outcome.
        return false;
    }

    @Override
    public void onStart() throws DeviceTransactionException {
        byte[] buffer = YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.START_SLEEP, 0, 0);
        try {
            GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(buffer);
            // The waiting state is set only after writeRx succeeds; a write failure is rethrown
            // wrapped and leaves the state at STATE_ERROR.
            mState = STATE_WAITING_CMD;
        } catch (GattCharNotWrittenException e) {
            throw new DeviceTransactionException(e);
        }
    }

    @Override
    public void onCancel() {
        if (null != mOnStartSleepCallback) {
            mOnStartSleepCallback.onStartSleepFail();
        }
    }

    @Override
    public void onTimeout() {
        if (null != mOnStartSleepCallback) {
            mOnStartSleepCallback.onStartSleepTimeout();
        }
    }
    
    /**
     * 开始睡眠回调
     */
    public interface OnStartSleepCallback {
        public void onStartSleep();
        
        public void onStartSleepTimeout();
        
        public void onStartSleepFinish();
        
        public void onStartSleepFail();
    }

}
