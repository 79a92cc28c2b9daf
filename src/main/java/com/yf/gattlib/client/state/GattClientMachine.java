/*
 * Dispatches data and transactions to the handler registered for the current ClientState.
 * Transactions are posted to a dedicated HandlerThread with a 300 ms delay and run there under
 * mStateLock. Incoming data is handled on the caller's thread under the same lock, so the two
 * never interleave inside a handler. Handlers switch state through toState and then call back into
 * the machine, which is how a frame or transaction passes from one handler to the next.
 */
package com.yf.gattlib.client.state;

import android.os.Handler;
import android.os.HandlerThread;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.transaction.DeviceTransaction;
import com.yf.gattlib.exception.BusyTransactionException;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.NoConnectionTransactionException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GattClientMachine implements ClientStateMachine
{
    private static final String TAG = GattClientMachine.class.getSimpleName();
    private ClientState mClientState;
    /**
     * A zero-length array used only as a monitor. Java monitors are reentrant, so handlers may
     * call back into handleData while the lock is held.
     */
    private final byte[] mStateLock = new byte[0];
    private Map<ClientState, StateHandler> mStateHandlerMap = new HashMap<ClientState, StateHandler>();

    private HandlerThread mHandlerThread = new HandlerThread("GattClientMachine");
    private Handler mHandler;
    
    /**
     * Starts the background thread at construction, so each instance owns one running looper
     * thread.
     */
    public GattClientMachine()
    {
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public void handleData(String address, final String uuid, final byte[] value)
    {
        synchronized (mStateLock)
        {
            StateHandler stateHandler = mStateHandlerMap.get(mClientState);
            if (stateHandler != null)
            {
                stateHandler.handleData(address, uuid, value);
            }
        }
    }

    @Override
    public void addState(ClientState state, StateHandler stateHandler)
    {
        mStateHandlerMap.put(state, stateHandler);
    }

    @Override
    public void toState(ClientState state)
    {
        mClientState = state;
    }

    @Override
    public void handleTransaction(final DeviceTransaction transaction)
            throws DeviceTransactionException
    {
        // The connection is checked now so callers get an immediate
        // NoConnectionTransactionException. It is checked again on the handler thread because the
        // link may drop during the delay, and failures there go to onError instead.
        if (!GattAppInstance.instance().getGattInstance().isConnected())
        {
            throw new NoConnectionTransactionException("Not connect to device!");
        }
        // A handler that resubmits, as IdleStateHandler does, causes a second post, so a
        // transaction that starts from Idle reaches ActiveStateHandler after at least 600 ms.
        mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                synchronized (mStateLock)
                {
                    if (!GattAppInstance.instance().getGattInstance().isConnected())
                    {
                        transaction.onError(new NoConnectionTransactionException("Not connect to device!"));
                    }
                    else
                    {
                        StateHandler stateHandler = mStateHandlerMap.get(mClientState);
                        if (stateHandler == null)
                        {
                            transaction.onError(new DeviceTransactionException("handler is null!"));
                        }
                        else
                        {
                            try
                            {
                                stateHandler.handleTransaction(transaction);
                            }
                            catch (BusyTransactionException e)
                            {
                                transaction.onBusy(e);
                            }
                            catch (DeviceTransactionException e)
                            {
                                transaction.onError(e);
                            }
                        }
                    }
                }
            }
        }
        , 300);
    }

    @Override
    public StateHandler getStateHandler(ClientState state)
    {
        return mStateHandlerMap.get(state);
    }

    @Override
    public void onReset()
    {
        // Resets every registered handler whatever the current state is, and leaves the state
        // itself unchanged.
        Iterator<StateHandler> iter = mStateHandlerMap.values().iterator();
        while(iter.hasNext())
        {
            StateHandler sh = iter.next();
            sh.onReset();
        }
    }

    @Override
    public void reset()
    {
        onReset();
    }

    @Override
    public void cancelTransaction(DeviceTransaction dt)
    {
        synchronized (mStateLock)
        {
            // Only the current state's handler is asked, so a transaction held by another handler
            // is not cancelled.
            StateHandler stateHandler = mStateHandlerMap.get(mClientState);
            if (stateHandler != null)
            {
                stateHandler.cancelTransaction(dt);
            }
        }
    }
}
