package com.yf.gattlib.client.transaction;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;

/**
 * Sends a command and, when there is data, the data, like SetAlarmTransaction: the command is
 * written, the device echoes it, the data is written, and the device's second echo is
 * acknowledged. Without data the first reply ends the exchange.
 */
public abstract class SyncDataTransaction extends BaseTransaction {

    private boolean mDataWritten;

    protected abstract byte[] getCommand();

    /**
     * @return the data that follows the command, or null for none.
     */
    protected abstract byte[] getData();

    @Override
    public void onStart() throws DeviceTransactionException {
        mDataWritten = false;
        write(getCommand());
    }

    @Override
    public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {
        if (!mDataWritten) {
            byte[] data = getData();
            if (data == null) {
                return false;
            }
            write(data);
            mDataWritten = true;
            return true;
        }
        YFProtocolUtil.responseDeviceCmd(value);
        return false;
    }

    private static void write(byte[] value) throws DeviceTransactionException {
        try {
            GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(value);
        } catch (GattCharNotWrittenException e) {
            throw new DeviceTransactionException(e);
        }
    }
}
