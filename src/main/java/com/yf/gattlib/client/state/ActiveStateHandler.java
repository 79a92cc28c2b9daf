/*
 * Runs one host-started transaction at a time: handleTransaction installs it, arms a timer keyed
 * by its hash code and calls onStart, then handleData feeds it matching frames until onGetValue
 * returns false or throws. Both endings remove the timer, fire onTransactionFinished when a
 * callback exists, clear the transaction and switch the machine to IdleState. Expiry is caught by
 * the timer and is also checked at the start of every call through resetIfTimeout.
 */
package com.yf.gattlib.client.state;

import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.client.transaction.DeviceTransaction;
import com.yf.gattlib.exception.BusyTransactionException;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.utils.MyLog;
import com.yf.gattlib.utils.TimeoutHelper;

public class ActiveStateHandler extends BaseStateHandler
{
    private static final String TAG = "Machine";
    private static final int sQueueSize = 1;
    /**
     * Starts as the handler's own hash only so that the first removeTimeout has an id to pass.
     */
    private int mTimeoutId = hashCode();
    
    private TimeoutHelper.OnTimeoutListener mTimeoutListener = new TimeoutHelper.OnTimeoutListener()
    {
        @Override
        public void onTimeout(int id)
        {
            DeviceTransaction dt = getTransaction();
            MyLog.d(TAG, "onTimeout, " + id + ", " + dt.hashCode());
            if (id == dt.hashCode())
            {
                resetIfTimeout();
                return;
            }
            // the old transaction timeout, don't need handle.
        }
    };
    
    public ActiveStateHandler(ClientStateMachine machine)
    {
        super(machine);
    }
    
    public void reset()
    {
        
    }
    
    @Override
    public void handleData(String address, String uuid, byte[] value)
    {
        MyLog.d(TAG, getClass().getSimpleName() + ", handleData " + MyLog.byteArrayToHex(value));
        resetIfTimeout();
        // With nothing running, the frame belongs to another state, so the machine returns to Idle
        // and re-dispatches the frame to IdleStateHandler.
        if (isIdle())
        {
            toIdle();
            getMachine().handleData(address, uuid, value);
            return;
        }
        
        try
        {
            boolean isMyData = isMyData(value);
            // Foreign frames leave the transaction and its timer waiting.
            if (!isMyData)
            {
                return;
            }
            if (!getTransaction().onGetValue(value, address))
            {
                removeTimeout();
                if (getTransaction().onGetCallback() != null)
                {
                    getTransaction().onGetCallback().onTransactionFinished();
                }
                toIdle();
            }
        }
        catch (DeviceTransactionException e)
        {
            MyLog.tr(e);
            removeTimeout();
            // A failing transaction is cancelled, not timed out, before the usual finish steps.
            getTransaction().onCancel();
            if (getTransaction().onGetCallback() != null)
            {
                getTransaction().onGetCallback().onTransactionFinished();
            }
            toIdle();
        }
    }

    // Only well-formed 8-byte frames are matched against the command ids; anything else is accepted.
    private boolean isMyData(byte[] value)
    {
        boolean st = true;
        if (value == null || value.length != 8)
        {
            return true;
        }
        int[] commadIds = getTransaction().onGetCommandIds();
        if (commadIds == null || !YFProtocolUtil.startWithFrameHead(value))
        {
            return true;
        }
        // Example: an 8-byte frame with the frame head and a command code outside the ids returns
        // false and is ignored.
        int cmdCode = YFProtocolUtil.getCommandCode(value);
        st = false;
        for (int id: commadIds)
        {
            if (id == cmdCode)
            {
                st = true;
                break;
            }
        }
        return st;
    }

    private void toIdle()
    {
        resetTransaction();
        getMachine().toState(ClientState.IdleState);
    }

    @Override
    public void handleTransaction(DeviceTransaction transaction) throws DeviceTransactionException
    {
        MyLog.d(TAG, "ActiveStateHandler, handleTransaction " + transaction.getClass().getSimpleName());
        resetIfTimeout();
        if (!isIdle())
        {
            MyLog.d(TAG, "ActiveStateHandler,  Busy");
            // Thrown on the machine's handler thread, where GattClientMachine turns it into onBusy
            // on the rejected transaction.
            throw new BusyTransactionException("Busy: " + getTransaction().getClass());
        }

        setTransaction(transaction);
        // Armed before onStart so that a transaction that never gets a reply still expires after
        // its live time.
        addTimeout();
        getTransaction().onStart();
        if (getTransaction().onGetCallback() != null)
        {
            getTransaction().onGetCallback().onTransactionStart();
        }
    }

    @Override
    public void onReset()
    {
        super.onReset();
        reset();
    }
        
    private void addTimeout()
    {
        // Drops the previous transaction's timer before arming the new one.
        removeTimeout();
        mTimeoutId = getTransaction().hashCode();
        TimeoutHelper.instance().addTimeout(mTimeoutId, getTransaction().onGetLiveTime(), mTimeoutListener);
    }
    
    private void removeTimeout()
    {
        TimeoutHelper.instance().removeTimeout(mTimeoutId, mTimeoutListener);
    }
    
}
