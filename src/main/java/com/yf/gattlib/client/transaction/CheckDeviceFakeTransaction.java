package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocolUtil;

/**
 * Sends command 182 with no payload and 0x6C as the final argument.
 */
public class CheckDeviceFakeTransaction extends NoDataTransaction {

    @Override
    protected byte[] getCommand() {
        return YFProtocolUtil.obtainCommand("H2DR",
                182, (short) 0,
                (byte) 0x6C);
    }
}
