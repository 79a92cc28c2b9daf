/*
 * Owns the GATT client and server managers for one app instance and runs the setup steps after a
 * device connects. create() checks that Bluetooth is present and on, builds both managers, opens
 * the server with the ANCS service and initializes the client; isCreated, isHalfConnected and
 * isConnected then read the managers' state. startSyncData fills a stack of step runnables
 * according to GattSettings and posts them one at a time on a Handler. Each step advances the
 * chain only when its transaction callback or the DeviceInfoGetter callback fires. The final step
 * marks init as completed and broadcasts ACTION_GATT_INIT_COMPLETED, and cancelSyncData tears the
 * chain down.
 */
package com.yf.gattlib.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.DeviceInfoGetter;
import com.yf.gattlib.client.GattClientManager;
import com.yf.gattlib.client.transaction.SetStepUtil;
import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;
import com.yf.gattlib.config.DeviceFilter;
import com.yf.gattlib.config.GattSettings;
import com.yf.gattlib.exception.DeviceControlException;
import com.yf.gattlib.exception.OpenGattServerExecption;
import com.yf.gattlib.intent.Intents;
import com.yf.gattlib.scanner.bluetooth.BleDevice;
import com.yf.gattlib.server.GattServerManager;
import com.yf.gattlib.server.service.apple.AncsService;
import com.yf.gattlib.utils.MyLog;

import java.util.Stack;

public final class GattInstance {
    private static final String TAG = GattInstance.class.getSimpleName();

    private GattClientManager mGattClientManager;
    private GattServerManager mGattServerManager;
    private GattAppInstance mAppInstance;
	private boolean mIsAutoReconnection = false;
	private SetStepUtil setStepUtil;

    /**
     * Created on the constructing thread, so every posted step runs on that thread's Looper; that
     * thread must have a Looper, or new Handler() throws.
     */
    private Handler mHandler = new Handler();

    private DeviceFilter mDeviceFilter;
    private DeviceInfoGetter mDeviceInfoGetter;
    /**
     * Pending setup steps, with the top one posted next; startSyncData, cancelSyncData and both
     * completion callbacks all use it.
     */
    private Stack<Runnable> mRunnableStack = new Stack<>();
    /**
     * Delay in ms between one step finishing and the next being posted. It is read in
     * startSyncData with a default of -1, and Handler treats a negative delay as zero.
     */
    private long mTransactionInterval;
    private String mCurrentDevice;
    
    /** 绑定设备之后的初始化数据操作是否完成 */
    private boolean mIsGattInitCompleted;

    /**
     * Shared by every sync step except the info fetch. Only onTransactionFinished advances the
     * chain, so a timeout, error or cancel leaves the remaining steps on the stack unposted.
     */
    private OnTransactionCallback mTransactionCb = new OnTransactionCallback() {
        @Override public void onTransactionTimeout() {

        }

        @Override public void onTransactionFinished() {
            popRunnable();
        }

        @Override public void onTransactionUpdate(Object... args) {

        }

        @Override public void onTransactionError() {

        }

        @Override public void onTransactionCancel() {

        }

        @Override public void onTransactionStart() {

        }
    };

    public GattInstance(GattAppInstance appInstance) {
        mAppInstance = appInstance;
        mHandler = new Handler();

        mDeviceFilter = mAppInstance.getConfig().getDeviceFilter();
        // The info-fetch step does not report through mTransactionCb; its completion arrives here
        // and advances the chain in the same way.
        mDeviceInfoGetter = new DeviceInfoGetter(mAppInstance.getApplication(), new DeviceInfoGetter.Callback() {
            @Override public void onFinished(DeviceInfoGetter getter) {
                popRunnable();
            }
        });

        setStepUtil = new SetStepUtil(appInstance);
    }

    /**
     * Returns true only when Bluetooth is present and enabled and the GATT server opened;
     * otherwise it logs and returns false. It clears the init-completed flag first, so a
     * re-created instance reports not initialized until the sync chain finishes again.
     */
    public boolean create() {
        boolean result = false;
        
        mIsGattInitCompleted = false;

        Context context = mAppInstance.getApplication();

        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
        	MyLog.e(TAG, "Unable to initialize BluetoothManager.");
        } else {
	        BluetoothAdapter adapter = manager.getAdapter();
	        if (adapter == null) {
	        	MyLog.e(TAG, "Unable to obtain a BluetoothAdapter.");
	        } else if (!adapter.isEnabled()) {
	        	MyLog.e(TAG, "BluetoothAdapter is enabled.");
	        } else {
                mGattClientManager = new GattClientManager(mAppInstance);
                mGattServerManager = new GattServerManager(context, manager);
                // If opening the server or adding the ANCS service throws, the client is never
                // initialized and false is returned.
                try {
                    mGattServerManager.openServer(context, manager);
                    // ANCS服务
                    mGattServerManager.addService(new AncsService(context, mGattServerManager.getBluetoothGattServer()));
                } catch (OpenGattServerExecption e) {
                    MyLog.tr(e);
                    return result;
                }

                mGattClientManager.initialize(context);

	            result = true;
	        }
        }

        return result;
    }

    public void destroy() {
        if (mGattClientManager != null) {
            mGattClientManager.close();
        }

        if (mGattServerManager != null) {
            mGattServerManager.closeServer();
        }
    }

    public GattClientManager getGattClientManager() {
        return mGattClientManager;
    }

    public GattServerManager getGattServerManager() {
        return mGattServerManager;
    }

    public boolean isCreated() {
        return mGattClientManager != null && mGattServerManager != null;
    }

    /**
     * True if either side is up, meaning the client has discovered services or the server reports
     * a connection; isConnected needs both.
     */
    public boolean isHalfConnected() {
        return isCreated() && (mGattClientManager.isServiceDecovered()
                || mGattServerManager.isConnected());
    }

    public boolean isConnected() {
        return isCreated() && mGattClientManager.isServiceDecovered()
                && mGattServerManager.isConnected();
    }
    
    /**
     * Also requires the client's address to equal the given one; address must be non-null.
     */
    public boolean isConnected(String address) {
        return isCreated() && mGattClientManager.isServiceDecovered()
                && mGattServerManager.isConnected()
                && address.equals(mGattClientManager.getAddress());
    }


	public void setAutoReconnection(boolean autoReconnection) {
		mIsAutoReconnection = autoReconnection;
	}
	
	public boolean isAutoReconnection() {
		return mIsAutoReconnection;
	}

	public String getRemoteAddress() {
	    return mGattClientManager == null ? null :
                mGattClientManager.getAddress();
    }

    public boolean isServiceDecovered() {
        return mGattClientManager != null && mGattClientManager.isServiceDecovered();
    }

    public DeviceInfoGetter getDeviceInfoGetter() {
        return mDeviceInfoGetter;
    }

    /**
     * Posts the top step after the given delay; on an empty stack it does nothing, which ends the
     * chain.
     */
    private void popRunnable(long delayed) {
        if (!mRunnableStack.isEmpty()) {
            mHandler.postDelayed(mRunnableStack.pop(), delayed);
        }
    }
    
    private void popRunnable() {
        popRunnable(mTransactionInterval);
    }

    /**
     * Restarts setup from scratch. It cancels anything pending, builds the step stack from
     * settings, where each optional step defaults to enabled, and posts the top step.
     */
    public void startSyncData() {
        cancelSyncData();

        mRunnableStack.clear();

        GattSettings settings = mAppInstance.getGattSettings();
        mTransactionInterval = settings.getLong("interval between initial transactions", -1);

        // The last pushed step runs first; the completion step runs last
        mRunnableStack.push(mGattInitCompleted);

        if (settings.getBoolean("sync time once more", true)) {
            mRunnableStack.push(mSyncTime);
        }

        if(settings.getBoolean("sync language", true)) {
            mRunnableStack.push(mSyncLanguage);
        }

        if (settings.getBoolean("sync notification filter", true)) {
            mRunnableStack.push(mSyncNotificationFilteroutList);
        }

        if (settings.getBoolean("sync phone name", true)) {
            mRunnableStack.push(mSyncPhoneName);
        }

        if (settings.getBoolean("sync time", true)) {
            mRunnableStack.push(mSyncTime);
        }

        if (settings.getBoolean("get device infos", true)) {
            mRunnableStack.push(mGetInfo);
        }
        if (settings.getBoolean("sync phone type", true)) {
            mRunnableStack.push(mSyncPhoneType);
        }

        // With all settings on, steps run as phone type, device info, time, phone name,
        // notification filter, language, time again, then the completion step.
        popRunnable();
    }

    private Runnable mGetInfo = new Runnable() {
        @Override public void run() {
            mDeviceInfoGetter.runGettingInfo();
        }
    };

    private Runnable mSyncPhoneType = new Runnable() {
        @Override public void run() {
            try {
                mAppInstance.getDeviceController().syncPhoneTypeIgnoreState(mTransactionCb);
            } catch (DeviceControlException e) {
                MyLog.tr(e);
            }
        }
    };

    private Runnable mSyncTime = new Runnable() {
        @Override public void run() {
            try {
                mAppInstance.getDeviceController().syncTimeIgnoreState(mTransactionCb);
            } catch (DeviceControlException e) {
                MyLog.tr(e);
            }
        }
    };

    private Runnable mSyncPhoneName = new Runnable() {
        @Override public void run() {
            try {
                mAppInstance.getDeviceController().syncPhoneNameIgnoreState(mTransactionCb);
            } catch (DeviceControlException e) {
                MyLog.tr(e);
            }
        }
    };

    private Runnable mSyncNotificationFilteroutList = new Runnable() {
        @Override public void run() {
            try {
                mAppInstance.getDeviceController().syncNotificationFilterOutListIgnoreState(mTransactionCb);
            } catch (DeviceControlException e) {
                MyLog.tr(e);
            }
        }
    };
    
    private Runnable mSyncLanguage = new Runnable() {
        @Override public void run() {
            try {
                mAppInstance.getDeviceController().syncLanguageIgnoreState(mTransactionCb);
            } catch (DeviceControlException e) {
                MyLog.tr(e);
            }
        }
    };

    /**
     * Last step, which pushes nothing further. Only if fully connected does it set the flag,
     * broadcast within the package and call setStepUtil.getOnedayData(); otherwise the flag stays
     * false.
     */
    private Runnable mGattInitCompleted = new Runnable() {
        @Override
        public void run() {
            if (mAppInstance.getGattInstance().isConnected()) {
                mIsGattInitCompleted = true;
                mAppInstance.getBroadcastProxy()
                        .sendBroadcastInPackage(new Intent(Intents.Action.ACTION_GATT_INIT_COMPLETED));
                setStepUtil.getOnedayData();
            }
        }
    };

    /**
     * Also called at the start of startSyncData. removeCallbacks drops every pending post of each
     * runnable, including the second time sync, and the info getter is reset.
     */
    public void cancelSyncData() {
        mRunnableStack.clear();
        
        resetGattInitCompleted();

        mHandler.removeCallbacks(mGetInfo);
        mHandler.removeCallbacks(mSyncPhoneType);
        mHandler.removeCallbacks(mSyncTime);
        mHandler.removeCallbacks(mSyncPhoneName);
        mHandler.removeCallbacks(mSyncNotificationFilteroutList);
        mHandler.removeCallbacks(mSyncLanguage);
        mHandler.removeCallbacks(mGattInitCompleted);
        
        mDeviceInfoGetter.reset();
    }

    
    public boolean isMyDeviceType(BleDevice device) {
        return mDeviceFilter.isMyDevice(device);
    }

    public boolean isGattInitCompleted() {
        return mIsGattInitCompleted;
    }

    private void resetGattInitCompleted() {
        mIsGattInitCompleted = false;
    }

    /**
     * Compares against the address given to setCurrentDevice and also accepts it with its six
     * colon-separated fields reversed: for current "AA:BB:CC:DD:EE:FF", the input
     * "FF:EE:DD:CC:BB:AA" yields true. deviceAddress must be non-null; a mismatching input with
     * fewer than six fields throws ArrayIndexOutOfBoundsException, and a null current address
     * yields false.
     */
    public boolean isCurrentDevice(String deviceAddress) {
        boolean result = true;

        MyLog.d(TAG, this + " address , current = " + deviceAddress + ", " + mCurrentDevice);

        if (!deviceAddress.equals(mCurrentDevice)) {
            // Also accept the address with its bytes in reverse order
            String addresses[] = deviceAddress.split(":");
            String invertedOrderAddress = addresses[5] + ":" + addresses[4] + ":" + addresses[3] + ":"
                    + addresses[2] + ":" + addresses[1] + ":" + addresses[0];

            result = invertedOrderAddress.equals(mCurrentDevice);
        }
        
        return result;
    }
    
    public void setCurrentDevice(String address) {
        this.mCurrentDevice = address;
    }
}
