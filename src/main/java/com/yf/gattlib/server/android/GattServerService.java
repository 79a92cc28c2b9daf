package com.yf.gattlib.server.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yf.gattlib.application.GattAppInstance;

/**
 * Hosts the gatt library's connection and runs the commands sent to it (action
 * "com.yf.gattlib.intent.action.GATT_SERVICE", extra "code", see CommandExcutor); the code
 * "destroy" (DestoryGattCommand) stops it.
 */
public class GattServerService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		GattAppInstance app = GattAppInstance.instance();
		app.getGattInstance().create();
		app.getCommandExcutor().registerCommand(new ConnectDeviceCommand(this));
		app.getCommandExcutor().registerCommand(new SendTXCommand());
		app.getCommandExcutor().registerCommand(new DisconnectDeviceCommand());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "destroy".equals(intent.getStringExtra(CommandExcutor.EXTRA_CODE))) {
			stopSelf();
		} else {
			GattAppInstance.instance().getCommandExcutor().excute(intent);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		GattAppInstance.instance().getGattInstance().destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
