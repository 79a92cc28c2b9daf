package com.yf.gattlib.server.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.gatt.GattInstance;

/**
 * Hosts the gatt library's connection. Started with the action
 * "com.yf.gattlib.intent.action.GATT_SERVICE"; the extra "code" names the command to run (see
 * CommandExcutor), and the code "destroy" stops the service. Once the services of the device are
 * discovered, the device controller is bound and the initial sync starts; on a disconnection the
 * controller is unbound, the sync cancelled, and, when auto reconnection is on, the device is
 * connected again.
 */
public class GattServerService extends Service {
	private static final String CODE_DESTROY = "destroy";

	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			GattAppInstance app = GattAppInstance.instance();
			GattInstance gatt = app.getGattInstance();
			if ("com.yf.gattlib.intent.action.GATT_SERVICES_DISCOVERED".equals(intent.getAction())) {
				app.getDeviceController().bindToDevice();
				gatt.startSyncData();
			} else {
				app.getDeviceController().unbindToDevice();
				gatt.cancelSyncData();
				String address = gatt.getRemoteAddress();
				if (gatt.isAutoReconnection() && address != null) {
					gatt.getGattClientManager().connect(address);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		GattAppInstance app = GattAppInstance.instance();
		app.getGattInstance().create();

		CommandExcutor excutor = app.getCommandExcutor();
		excutor.registerCommand(new ConnectDeviceCommand(this));
		excutor.registerCommand(new SendTXCommand());
		excutor.registerCommand(new DisconnectDeviceCommand());

		IntentFilter filter = new IntentFilter("com.yf.gattlib.intent.action.GATT_SERVICES_DISCOVERED");
		filter.addAction("com.yf.gattlib.intent.action.GATT_DISCONNECTED");
		app.getBroadcastProxy().registerReceiverLocal(mGattReceiver, filter);

		app.getMusicMonitor().startMonitor(this);
		app.getLocalNameMonitor().startMonitor(this);
		app.getLanguageMonitor().startMonitor(this);
		app.getTimeMonitor().startMonitor(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && CODE_DESTROY.equals(intent.getStringExtra(CommandExcutor.EXTRA_CODE))) {
			stopSelf();
		} else {
			GattAppInstance.instance().getCommandExcutor().excute(intent);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		GattAppInstance app = GattAppInstance.instance();
		app.getMusicMonitor().stopMonitor(this);
		app.getLocalNameMonitor().stopMonitor(this);
		app.getLanguageMonitor().stopMonitor(this);
		app.getTimeMonitor().stopMonitor(this);
		app.getBroadcastProxy().unregisterReceiverLocal(mGattReceiver);
		app.getDeviceController().unbindToDevice();
		app.getGattInstance().cancelSyncData();
		app.getGattInstance().destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
