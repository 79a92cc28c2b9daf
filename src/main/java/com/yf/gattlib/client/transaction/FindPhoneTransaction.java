/*
 * Handles the device-initiated FIND_PHONE command, which onGetCommandIds registers. onGetValue
 * passes the first extra argument, as an address string, to the subclass hook, then acknowledges
 * the command; it always returns false.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.utils.MyLog;

public abstract class FindPhoneTransaction extends PassiveTransaction {
    private static final String TAG = FindPhoneTransaction.class.getSimpleName();

    @Override
    public boolean onGetValue(byte[] value, Object... values) throws DeviceTransactionException {
        MyLog.d(TAG, MyLog.byteArrayToHex(value));
        int code = YFProtocolUtil.getCommandCode(value);
        if (YFProtocol.DeviceCmd.FIND_PHONE == code) {
            // values must hold at least one element and it must be a String, or indexing or the
            // cast throws.
            String address = (String) values[0];
            onFindPhone(address);
            response(value);
        }
        return false;
    }

    @Override
    public int[] onGetCommandIds() {
        return new int[]{YFProtocol.DeviceCmd.FIND_PHONE};
    }

    /**
     * Subclasses act on the request; it runs before the acknowledgement is sent.
     */
    protected abstract void onFindPhone(String address);
}
