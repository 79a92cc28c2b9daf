package com.yf.gattlib.server.android;

import android.content.Context;
import android.content.Intent;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.gatt.GattInstance;

/**
 * Disconnects the device (client and server side), then sends the local broadcast
 * "com.yf.gattlib.intent.action.ACTION_DISCONNECT" with its address (ConnectProxy listens for it).
 */
public class DisconnectDeviceCommand implements Command {
	public static final String CODE = "disconnect";
	private static final String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";

	@Override
	public String getCode() {
		return CODE;
	}

	@Override
	public boolean onExcute(Intent i) {
		String address = i.getStringExtra(EXTRA_DEVICE_ADDRESS);
		GattInstance gatt = GattAppInstance.instance().getGattInstance();
		gatt.getGattClientManager().disconnect();
		if (address != null) {
			gatt.getGattServerManager().disconnect(address);
		}

		Intent it = new Intent("com.yf.gattlib.intent.action.ACTION_DISCONNECT");
		it.putExtra(EXTRA_DEVICE_ADDRESS, address);
		GattAppInstance.instance().getBroadcastProxy().sendBroadcastLocal(it);
		return true;
	}

	/**
	 * The intent that starts GattServerService with this command for the address.
	 */
	public static Intent getIntent(String address) {
		Intent it = CommandUtil.obtainIntent(CODE);
		it.putExtra(EXTRA_DEVICE_ADDRESS, address);
		return it;
	}

	public static void excute(Context context, String address) {
		Intent it = getIntent(address);
		it.setClass(context, GattServerService.class);
		context.startService(it);
	}
}
