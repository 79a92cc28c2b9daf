/*
 * Handles view switches that the band starts. It listens for command ID 92 and reads the target
 * view from the packet's channel byte. It acknowledges the packet, then hands the view to the
 * subclass's toView.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.utils.MyLog;

/**
 * 手环功能切换
 */
public abstract class SwitchViewTransaction extends PassiveTransaction {
    private static final String TAG = SwitchViewTransaction.class.getSimpleName();
    
    @Override
    public int[] onGetCommandIds() {
        return new int[] {92};
    }

    @Override
    public boolean onGetValue(byte[] buffer, Object... parameters)
            throws DeviceTransactionException {
        MyLog.d(TAG, "value="+MyLog.byteArrayToHex(buffer));
        
        byte viewId = YFProtocolUtil.getChannel(buffer);
        // The acknowledgement goes out before toView, so it is sent even if the subclass handler
        // throws.
        YFProtocolUtil.responseDeviceCmd(buffer);
        toView(viewId);
        
        return false;
    }

    /**
     * 切换指定的view
     * @param viewId
     */
    protected abstract void toView(byte viewId);

}
