/*
 * Manages one connection attempt to a device address. connect() turns auto-reconnection on, sends
 * a connect command and schedules a single retry two minutes later. Two receivers registered in
 * the constructor turn GATT broadcasts into listener callbacks. Every event passes through
 * onConnectStateChanged, which during an attempt hides disconnects until the retry is used up,
 * then turns auto-reconnection off if the attempt never succeeded. The address, retry count and
 * connecting flag are shared by the public methods, the retry runnable and the receivers;
 * destroy() must be called to unregister the receivers and drop a pending retry.
 */
package com.yf.gattlib.device;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.receiver.BroadcastReceiverInPackage;
import com.yf.gattlib.server.android.ConnectConfig;
import com.yf.gattlib.server.android.ConnectDeviceCommand;
import com.yf.gattlib.server.android.DisconnectDeviceCommand;
import com.yf.gattlib.utils.MyLog;

/**
 * 设备连接代理：发起连接后若未连上，延时重试一次，<br>
 * 并通过监听接口回调连接状态变化和Gatt初始化完成<br>
 */
public class ConnectProxy
{

	public interface OnConnectStateListener
	{

		void onConnectStateChanged(String address, boolean connected);


		/** Gatt Init Completed Listener */
		void onGattInitCompleted();
	};

	private Context mContext;

	/**
	 * Remaining retries: connect() sets it to 1 and the delayed runnable uses it up, so one
	 * attempt sends at most two connect commands.
	 */
	private int mRetryCount;

	/**
	 * Address of the pending attempt; null when idle, and while it is null the receivers accept
	 * events for any address.
	 */
	private String mAddress;

	private Handler mHandler;

	/**
	 * Set by connect() and cleared only on a successful connection; reset() does not touch it.
	 */
	private boolean mDisableAutoconnectionWhenDisconnect;

	private boolean mConnecting = false;

	private OnConnectStateListener mOnConnectStateListener;


	// 延时重连，剩余重试次数用尽后不再执行
	private Runnable mRetryRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			// The address check turns a retry that runs after reset() into a no-op, and the
			// runnable never reposts itself, so at most one retry happens.
			if(!TextUtils.isEmpty(mAddress) && mRetryCount > 0)
			{
				mRetryCount--;
				ConnectDeviceCommand.excute(mContext, new ConnectConfig()
					.set(mAddress, false, false, true));
			}
		}
	};

	private BroadcastReceiverInPackage mGattInitReceiver = new BroadcastReceiverInPackage()
	{

		@Override
		public void onReceiveInPackage(Context context, Intent intent)
		{
			if("com.yf.gattlib.intent.action.ACTION_GATT_INIT_COMPLETED".equals(intent.getAction()))
			{
				if(mOnConnectStateListener != null)
				{
					mOnConnectStateListener.onGattInitCompleted();
				}
			}
		}
	};


	public ConnectProxy(Activity activity, OnConnectStateListener l)
	{
		this(l);
	}


	public ConnectProxy(OnConnectStateListener l)
	{
		// Handler() binds to the calling thread's Looper, so construct this on a thread that has
		// one, such as the main thread; the retry runs on that thread.
		this.mHandler = new Handler();
		this.mContext = GattAppInstance.instance().getApplication();
		this.mOnConnectStateListener = l;
		IntentFilter filter = new IntentFilter(
			"com.yf.gattlib.intent.action.CONNECTION_STATE_CHANGE");
		filter.addAction("com.yf.gattlib.intent.action.ACTION_ADD_DEVICE_TO_SERVICE");
		filter.addAction("com.yf.gattlib.intent.action.GATT_SERVICES_DISCOVERED");
		filter.addAction("com.yf.gattlib.intent.action.ACTION_REMOVE_DEVICE_TO_SERVICE");
		filter.addAction("com.yf.gattlib.intent.action.ACTION_DISCONNECT");
		GattAppInstance.instance().getBroadcastProxy().registerReceiverLocal(mConnectionStateReceiver, filter);

		IntentFilter filterInPackage = new IntentFilter(
			"com.yf.gattlib.intent.action.ACTION_GATT_INIT_COMPLETED");
		GattAppInstance.instance().getBroadcastProxy().registerReceiverInPackage(mGattInitReceiver, filterInPackage);
	}


	public void connect(String address)
	{
		// Cancels any pending retry left by an earlier attempt before the new one starts.
		reset();
		mConnecting = true;
		mDisableAutoconnectionWhenDisconnect = true;
		mAddress = address;
		mRetryCount = 1;
		GattAppInstance.instance().getGattInstance().setAutoReconnection(true);
		ConnectDeviceCommand.excute(mContext, new ConnectConfig().set(mAddress, false, false, true));
		// The retry fires after 120000 ms (two minutes) unless something resets the attempt first.
		mHandler.postDelayed(mRetryRunnable, 120000);
	}


	public void disconnect(String address)
	{
		MyLog.printStack();
		GattAppInstance.instance().getGattInstance().setAutoReconnection(false);
		DisconnectDeviceCommand.excute(mContext, address);
	}


	public void destroy()
	{
		mHandler.removeCallbacks(mRetryRunnable);
		GattAppInstance.instance().getBroadcastProxy().unregisterReceiverLocal(mConnectionStateReceiver);
		GattAppInstance.instance().getBroadcastProxy().unregisterReceiverInPackage(mGattInitReceiver);
	}


	private void reset()
	{
		mHandler.removeCallbacks(mRetryRunnable);
		mAddress = null;
		mRetryCount = 0;
		mConnecting = false;
	}


	public void cancel()
	{
		if(mAddress != null)
		{
			disconnect(mAddress);
		}

		// The disconnect above turns auto-reconnection off, and reset() then cancels the retry and
		// ends the attempt.
		reset();
	}

	private BroadcastReceiver mConnectionStateReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if("com.yf.gattlib.intent.action.CONNECTION_STATE_CHANGE".equals(action))
			{
				int newState = intent
					.getIntExtra("GattServer.extract.DEVICE_NEW_STATE", -1);
				String address = intent.getStringExtra("GattServer.extract.DEVICE_ADDRESS");
				if(mAddress == null || address.equals(mAddress))
				{
					switch(newState)
					{
						case BluetoothProfile.STATE_CONNECTING:
							break;
						case BluetoothProfile.STATE_CONNECTED:
							// A CONNECTED state is passed on only if the GATT instance also
							// reports the address as connected; the services-discovered branch
							// below can report the same connection again.
							if(GattAppInstance.instance().getGattInstance().isConnected(address))
							{
								onConnectStateChanged(address, true);
							}
							break;
						case BluetoothProfile.STATE_DISCONNECTED:
							onConnectStateChanged(address, false);
							break;
						case BluetoothProfile.STATE_DISCONNECTING:
							break;
					}
				}
			}
			else if("com.yf.gattlib.intent.action.ACTION_ADD_DEVICE_TO_SERVICE".equals(action))
			{

			}
			else if("com.yf.gattlib.intent.action.GATT_SERVICES_DISCOVERED".equals(action))
			{
				String address = intent
					.getStringExtra("EXTRA_DEVICE_ADDRESS");
				if(mAddress == null || address.equals(mAddress))
				{
					if(GattAppInstance.instance().getGattInstance().isConnected(address))
					{
						onConnectStateChanged(address, true);
					}
				}
			}
			else if("com.yf.gattlib.intent.action.ACTION_REMOVE_DEVICE_TO_SERVICE".equals(action))
			{

			}
			else if("com.yf.gattlib.intent.action.GATT_CONNECTED".equals(action))
			{

			}
			else if("com.yf.gattlib.intent.action.ACTION_DISCONNECT".equals(action))
			{
				String address = intent
					.getStringExtra("EXTRA_DEVICE_ADDRESS");
				if(mAddress == null || address.equals(mAddress))
				{
					onConnectStateChanged(address, false);
				}
			}
			else if("com.yf.gattlib.intent.action.GATT_DISCONNECTED".equals(action))
			{
				String address = intent
					.getStringExtra("EXTRA_DEVICE_ADDRESS");
				if(mAddress == null || address.equals(mAddress))
				{
					onConnectStateChanged(address, false);
				}
			}
		}
	};


	/**
	 * Example: connect("A") sets the count to 1. A disconnect at 30 s returns early and the
	 * listener is not told. The retry at 120 s drops the count to 0. A further disconnect turns
	 * auto-reconnection off, resets, and is passed to the listener. A connect event at any point
	 * ends the attempt and is passed on.
	 */
	private void onConnectStateChanged(String address, boolean connected)
	{
		if(mConnecting)
		{
			if(connected)
			{
				mDisableAutoconnectionWhenDisconnect = false;
				reset();
			}
			else
			{
				if(mRetryCount > 0)
				{
					return;
				}
				else
				{
					if(mRetryCount <= 0 && mDisableAutoconnectionWhenDisconnect)
					{
						GattAppInstance.instance().getGattInstance().setAutoReconnection(false);
						reset();
					}
				}
			}
		}

		if(mOnConnectStateListener != null)
		{
			mOnConnectStateListener.onConnectStateChanged(address, connected);
		}
	}

}
