package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocolUtil;

/**
 * Same command 182 as CheckDeviceFakeTransaction, with 0x5D as the final argument.
 */
public class CheckDeviceTransaction extends NoDataTransaction {

    @Override
    protected byte[] getCommand() {
        return YFProtocolUtil.obtainCommand("H2DR",
                182, (short) 0,
                (byte) 0x5D);
    }
}
