/*
 * Handles the device's single VOICE_RECORD_START_STOP command code, which onGetCommandIds lists.
 * onGetValue reads the code of each value and returns false without calling response.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;

/**
 * 录音
 */

public class VoiceRecordTransaction extends PassiveTransaction {

    @Override
    public boolean onGetValue(byte[] value, Object... params) throws DeviceTransactionException {
        int cmd = YFProtocolUtil.getCommandCode(value);
        if(cmd==YFProtocol.DeviceCmd.VOICE_RECORD_START_STOP){
        }

        return false;
    }

    @Override
    public int[] onGetCommandIds() {
        return new int[]{YFProtocol.DeviceCmd.VOICE_RECORD_START_STOP};
    }
}
