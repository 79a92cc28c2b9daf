package com.yf.gattlib.client.transaction;

import android.content.Intent;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.intent.Intents;

/**
 * The device reports that sleep started or ended: the report is acknowledged and announced with
 * a local broadcast.
 */
public class NotificationSleepStateTransaction extends PassiveTransaction {

    @Override
    public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {
        int code = YFProtocolUtil.getCommandCode(value);
        response(value);
        String action = code == YFProtocol.DeviceCmd.SEND_START_SLEEP
                ? Intents.Action.ACTION_START_SLEEP : Intents.Action.ACTION_END_SLEEP;
        GattAppInstance.instance().getBroadcastProxy().sendBroadcastLocal(new Intent(action));
        return false;
    }

    @Override
    public int[] onGetCommandIds() {
        return new int[]{YFProtocol.DeviceCmd.SEND_START_SLEEP, YFProtocol.DeviceCmd.SEND_END_SLEEP};
    }
}
