/*
 * Sends a SEND_PHONE_TYPE host-to-device command that carries no payload; the message is only the
 * header that YFProtocolUtil.obtainCommand builds with arguments 0 and 1.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;

public class SyncPhoneTypeTransaction extends NoDataTransaction {

    public SyncPhoneTypeTransaction(OnTransactionCallback cb) {
        setCallback(cb);
    }

    @Override
    protected byte[] getCommand() {
        return YFProtocolUtil.obtainCommand(
                YFProtocol.Head.H2DR, YFProtocol.HostCmd.SEND_PHONE_TYPE,
                0, 1);
    }


}
