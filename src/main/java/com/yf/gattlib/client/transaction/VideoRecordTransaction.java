/*
 * Reacts to the device's video record start and stop commands. onGetValue reads the command code,
 * passes the value to response, then calls the matching abstract hook, which a subclass
 * implements.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;

/**
 * 开始录像和结束录像
 */

public abstract class VideoRecordTransaction extends PassiveTransaction {

    @Override
    public boolean onGetValue(byte[] value, Object... params) throws DeviceTransactionException {
        int cmd = YFProtocolUtil.getCommandCode(value);
        // response runs before either hook for every value received, and the method returns false
        // in each case.
        response(value);
        if(cmd==YFProtocol.DeviceCmd.VIDEO_RECORD_START){
            onStartRecord();
        }else if(cmd==YFProtocol.DeviceCmd.VIDEO_RECORD_STOP){
            onStopRecord();
        }
        return false;
    }

    /**
     * 录像开始
     */
   protected abstract void onStartRecord();

    /**
     * 录像结束
     */
   protected abstract void onStopRecord();



    @Override
    public int[] onGetCommandIds() {
        return new int[]{YFProtocol.DeviceCmd.VIDEO_RECORD_START,YFProtocol.DeviceCmd.VIDEO_RECORD_STOP};
    }

}
