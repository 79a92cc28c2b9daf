/*
 * Handles the device-initiated FORGET_PHONE command: for a non-null address it turns off
 * auto-reconnection, then starts the disconnect service with the intent from
 * DisconnectDeviceCommand. onGetValue always returns false and sends no acknowledgement.
 */
package com.yf.gattlib.client.transaction;

import android.content.Intent;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.server.android.DisconnectDeviceCommand;
import com.yf.gattlib.utils.MyLog;

public class ForgetPhoneTransaction extends PassiveTransaction {

    private static final String TAG = ForgetPhoneTransaction.class.getSimpleName();

    @Override
    public boolean onGetValue(byte[] value, Object... values) throws DeviceTransactionException {
        int code = YFProtocolUtil.getCommandCode(value);
        if (YFProtocol.DeviceCmd.FORGET_PHONE == code) {
            String address = (String) values[0];
            // A null address, or any other command code, leaves everything unchanged.
            if (address != null) {
                MyLog.i(TAG, "forget phone");
                Intent it = DisconnectDeviceCommand.getIntent(address);
                // Auto-reconnection is switched off before the disconnect service is started.
                GattAppInstance.instance().getGattInstance().setAutoReconnection(false);
                GattAppInstance.instance().getBroadcastProxy().startService(it);
            }
        }
        return false;
    }

    @Override
    public int[] onGetCommandIds() {
        return new int[]{YFProtocol.DeviceCmd.FORGET_PHONE};
    }
}
