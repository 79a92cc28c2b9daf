/*
 * Holds the current transaction that the state handlers share, plus the timing, cancel and reset
 * logic around it. An internal do-nothing transaction stands for idle: isIdle compares against it
 * by identity, and setTransaction maps null to it. setTransaction stamps the start time and copies
 * onGetLiveTime, and isTimeout later compares that value against the elapsed wall-clock
 * milliseconds.
 */
package com.yf.gattlib.client.state;

import com.yf.gattlib.client.transaction.DeviceTransaction;
import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.text.YFText;

public abstract class BaseStateHandler implements StateHandler
{

    /**
     * Its live time of 0 makes isTimeout true once a millisecond has passed since it was set. Its
     * null command ids and null callback make the filters and callback checks skip it.
     */
    private final DeviceTransaction mDummyTransaction = new DeviceTransaction()
    {
        @Override
        public void onStart() throws DeviceTransactionException
        {

        }

        @Override
        public boolean onGetValue(byte[] value, Object... extra)
                throws DeviceTransactionException
        {
            return false;
        }

        @Override
        public long onGetLiveTime()
        {
            return 0;
        }

        @Override
        public int[] onGetCommandIds()
        {
            return null;
        }

        @Override
        public void onTimeout()
        {

        }

        @Override
        public void onError(DeviceTransactionException e)
        {

        }

        @Override
        public void setCallback(OnTransactionCallback callback)
        {

        }

        @Override
        public OnTransactionCallback onGetCallback()
        {
            return null;
        }

        @Override
        public void onCancel()
        {
        }

        @Override
        public void onBusy(DeviceTransactionException busyException)
        {

        }
    };

    private DeviceTransaction mTransaction;
    private long mTransactionStartTime;
    private long mTransactionLiveTime;
    private ClientStateMachine mMachine;

    protected BaseStateHandler(ClientStateMachine machine)
    {
        mMachine = machine;
        mTransaction = mDummyTransaction;
    }

    protected void setTransaction(DeviceTransaction transaction)
    {
        // The start time is recorded on every call, including resets to idle, so idle time is
        // measured from the last reset.
        mTransactionStartTime = System.currentTimeMillis();
        mTransaction = transaction == null ? mDummyTransaction : transaction;
        mTransactionLiveTime = mTransaction.onGetLiveTime();
    }

    @Override
    public void handleData(String address, String uuid, byte[] value)
    {

    }

    protected DeviceTransaction getTransaction()
    {
        return mTransaction;
    }

    protected boolean isIdle()
    {
        return mTransaction == mDummyTransaction;
    }

    protected void resetTransaction()
    {
        setTransaction(mDummyTransaction);
    }

    /**
     * Returns true whenever the live time is exceeded, even when already idle. Only a real
     * transaction gets onTimeout and a finish callback and is then cleared.
     */
    protected boolean resetIfTimeout()
    {
        if (isTimeout())
        {
            if (!isIdle())
            {
                getTransaction().onTimeout();
                if (getTransaction().onGetCallback() != null)
                {
                    getTransaction().onGetCallback().onTransactionFinished();
                }
                resetTransaction();
            }
            return true;
        }
        return false;
    }

    protected boolean isTimeout()
    {
        // Example: a live time of 5000 set at 1000 ms counts as timed out from 6001 ms, when 5001
        // > 5000.
        return System.currentTimeMillis() - mTransactionStartTime > mTransactionLiveTime;
    }

    protected ClientStateMachine getMachine()
    {
        return mMachine;
    }
    
    private void cancleCurrentTransaction()
    {
        if (mTransaction != mDummyTransaction)
        {
            cancelTransaction(mTransaction);
        }
    }
    
    /**
     * Acts only when dt is the current transaction; any other transaction is left untouched and
     * gets no callback.
     */
    @Override
    public final void cancelTransaction(DeviceTransaction dt)
    {
        if (mTransaction == dt)
        {
            mTransaction.onCancel();
            if (dt.onGetCallback() != null)
            {
                dt.onGetCallback().onTransactionFinished();
            }
            resetTransaction();
        }
    }

    protected String getFrameHead(byte[] value)
    {
        // Returns the first four bytes decoded with YFText.charset, or an empty string when there
        // are fewer than four bytes or decoding throws.
        if (value == null || value.length < 4)
        {
            return "";
        }
        String head = "";
        try
        {
            head = new String(value, 0, 4, YFText.charset);
        }
        catch (Exception e)
        {
            // don't care
        }
        return head;
    }
    
    @Override
    public void onReset()
    {
        cancleCurrentTransaction();
    }

}
