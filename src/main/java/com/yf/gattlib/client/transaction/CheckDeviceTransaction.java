/*
 * Sends CHECK_DEVICE with zero length and the IS_GENUINE flag as its one-byte argument; reply
 * handling comes from NoDataTransaction.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;

public class CheckDeviceTransaction extends NoDataTransaction {

    @Override
    protected byte[] getCommand() {
        return YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR,
                YFProtocol.HostCmd.CHECK_DEVICE, (short) 0,
                (byte) YFProtocol.CheckGenuine.IS_GENUINE);
    }
}
