/*
 * Routes from the resting state. Frames with the D2HR head move the machine to PassiveState,
 * transactions move it to ActiveState, and each is handed back to the machine so the new state's
 * handler processes it. Other frames are only logged.
 */
package com.yf.gattlib.client.state;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.transaction.DeviceTransaction;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.utils.MyLog;

public class IdleStateHandler extends BaseStateHandler
{
    private static final String TAG = "Machine";
    
    public IdleStateHandler(ClientStateMachine machine)
    {
        super(machine);
    }

    @Override
    public void handleData(String address, String uuid, byte[] value)
    {
        MyLog.d(TAG, getClass().getSimpleName() + ",  handleData " + MyLog.byteArrayToHex(value));
        // Frames shorter than four bytes give an empty head and fall through to the dump branch.
        String head = getFrameHead(value);
        if (YFProtocol.Head.D2HR.equals(head))
        {
            getMachine().toState(ClientState.PassiveState);
            getMachine().handleData(address, uuid, value);
        }
        else if("H2DP".equals(head))
        {
            // don't dump local write value.
        }
        else
        {
            String vs = MyLog.byteArrayToHex(value);
            MyLog.getBroadcastDumper().dump(address, uuid, "uart", vs);
        }
        
    }

    @Override
    public void handleTransaction(DeviceTransaction transaction) throws DeviceTransactionException
    {
        MyLog.d(TAG, getClass().getSimpleName() + ", handleTransaction " + transaction.getClass().getSimpleName());
        getMachine().toState(ClientState.ActiveState);
        // Goes back through GattClientMachine, which rechecks the connection and posts the
        // transaction again.
        getMachine().handleTransaction(transaction);
    }
    
    

}
