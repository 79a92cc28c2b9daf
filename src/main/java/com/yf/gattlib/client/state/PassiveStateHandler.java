/*
 * Handles transactions that the device starts. A frame's command code selects the
 * PassiveTransaction registered for it, which then consumes frames until onGetValue returns false
 * or throws, after which the machine returns to IdleState. Only one passive transaction runs at a
 * time, and a host transaction that arrives meanwhile is rejected as busy unless the running one
 * has expired.
 */
package com.yf.gattlib.client.state;

import android.util.SparseArray;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.client.transaction.DeviceTransaction;
import com.yf.gattlib.client.transaction.PassiveTransaction;
import com.yf.gattlib.exception.BusyTransactionException;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.utils.MyLog;

public class PassiveStateHandler extends BaseStateHandler
{
    private static final String TAG = "Machine";

    private SparseArray<PassiveTransaction> mPassiveTransactionMap = new SparseArray<PassiveTransaction>();
    
    public PassiveStateHandler(ClientStateMachine machine)
    {
        super(machine);
    }
    
    /**
     * Registers the transaction under each of its command ids; a later registration for the same
     * id replaces the earlier one.
     */
    public void addPassiveTransaction(PassiveTransaction passiveTransaction)
    {
        final int[] cmdId = passiveTransaction.onGetCommandIds();
        for (int i = 0; i < cmdId.length; i++)
        {
            mPassiveTransactionMap.put(cmdId[i], passiveTransaction);
        }
    }

    private boolean isValidateValue(byte[] value)
    {
        String head = getFrameHead(value);
        if (YFProtocol.Head.D2HR.equals(head) || YFProtocol.Head.D2HP.equals(head))
        {
            return true;
        }
        return false;
    }
    
    @Override
    public void handleData(String address, String uuid, byte[] value)
    {
        MyLog.d(TAG, getClass().getSimpleName() + ", handleData " + MyLog.byteArrayToHex(value));
        resetIfTimeout();
        if (isIdle())
        {
            int cmd = YFProtocolUtil.getCommandCode(value);
            PassiveTransaction pt = mPassiveTransactionMap.get(cmd);
            setTransaction(pt);
            // When no transaction is registered for the command, null was stored, which leaves the
            // handler idle; the machine goes back to Idle and the frame is dropped.
            if (isIdle())
            {
                toIdle();
                return;
            }
            if (getTransaction().onGetCallback() != null)
            {
                getTransaction().onGetCallback().onTransactionStart();
            }
        }
        
        try
        {
            if (!getTransaction().onGetValue(value, address))
            {
                if (getTransaction().onGetCallback() != null)
                {
                    getTransaction().onGetCallback().onTransactionFinished();
                }
                toIdle();
            }
        }
        catch (DeviceTransactionException e)
        {
            // Unlike the normal ending, a failure clears the transaction without calling
            // onTransactionFinished.
            toIdle();
            MyLog.tr(e);
        }
    }
    
    private void toIdle()
    {
        resetTransaction();
        getMachine().toState(ClientState.IdleState);
    }
    
    @Override
    public void handleTransaction(DeviceTransaction transaction) throws DeviceTransactionException
    {
        // Resubmits only once the running passive transaction has expired, or when idle for over a
        // millisecond; otherwise the transaction is reported busy, as in the Active handler.
        if (resetIfTimeout())
        {
            // Returning to Idle first makes the machine's next dispatch reach IdleStateHandler,
            // which moves the machine to Active.
            toIdle();
            getMachine().handleTransaction(transaction);
        }
        else
        {
            throw new BusyTransactionException("Busy: " + getTransaction().getClass());
        }
        MyLog.d(TAG, "PassiveStateHandler, handleTransaction " + transaction.getClass().getSimpleName());
    }

    @Override
    public void onReset()
    {
        // Clears the transaction directly, so a running passive transaction gets neither onCancel
        // nor a finish callback.
        resetTransaction();
    }

}
