/*
 * Handles the "connect" command. excute packs a ConnectConfig into an Intent aimed at
 * GattServerService. When the service dispatches that Intent, onExcute records the address as the
 * current device and last connection, then connects through the GATT client unless it is already
 * connected. The result is true when it is already connected or the client connect succeeds, and
 * false for an empty address.
 */
package com.yf.gattlib.server.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.ble.BluetoothTrigger;
import com.yf.gattlib.db.LastConnection;
import com.yf.gattlib.gatt.GattInstance;
import com.yf.gattlib.utils.MyLog;

public class ConnectDeviceCommand implements Command {
	public static final String CODE = "connect";
	
	private static final String TAG = "ConnectDeviceCommand";
	
	private Context mContext;
	
	ConnectDeviceCommand(Context context){
		mContext = context;
	}
	
	@Override
	public String getCode() {
		return CODE;
	}

	@Override
	public boolean onExcute(Intent i) {
		boolean rslt = false;
		
		// The Intent must carry a ConnectConfig under the same key that excute writes, because its
		// fields are read directly.
		ConnectConfig config = (ConnectConfig)i.getSerializableExtra("EXTRA_CONFIG");
		
		// TextUtils.isEmpty treats both null and "" as empty, so no connection is attempted and
		// false is returned.
		if (TextUtils.isEmpty(config.mAddress)){
			rslt = false;
		}else{
			GattInstance gatt = GattAppInstance.instance().getGattInstance();
			gatt.setCurrentDevice(config.mAddress);
			// Current device and last connection are updated before the connected check, so they
			// change even when no new connect is made.
			LastConnection.update(config.mAddress);
			
			final boolean connected = gatt.isConnected(config.mAddress);
			if (connected){
				MyLog.d(TAG, "already connected");
				rslt = true;
			}else{
				rslt = connectByClient(gatt, config.mAddress);
			}			
		}
		
		return rslt;
	}

	private static boolean connectByClient(GattInstance gatt, String address){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		
		BluetoothTrigger.instance().triggerLong();
		
		boolean rslt = gatt.getGattClientManager().connect(address);
		
		// The device name is read only for the log line below.
		String deviceName = device.getName();
		
		MyLog.d(TAG, "server: " + address + ", " + deviceName + ", connected=" + rslt);
		return rslt;
	}
	
	private static boolean connectByServer(Context context, String deviceAddress, boolean serviceAutoConnect){
		boolean rslt = false;
		
		if (deviceAddress == null){
			rslt = false;
		}else{
			GattInstance gatt = GattAppInstance.instance().getGattInstance();
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
			
			gatt.getGattServerManager().connect(device, serviceAutoConnect);
			MyLog.getBroadcastDumper().open();
			
			rslt = true;
		}
		
		return rslt;
	}
	
	public static void excute(Context context, ConnectConfig config){
		StringBuilder sb = new StringBuilder();
		sb.append(config.mAddress).append(", ");
		sb.append("autoConnect=").append(config.mIsServiceAutoConnect).append(", ");
		sb.append("onlyUart=").append(config.mOnlyUrat);
		MyLog.printStack(sb.toString());
		
		// obtainIntent supplies the action, the package and the code extra.
		Intent i = CommandUtil.obtainIntent(ConnectDeviceCommand.CODE);
		i.putExtra("EXTRA_CONFIG", config);
		
		// setClass makes the Intent explicit toward GattServerService.
		i.setClass(context, GattServerService.class);
		
		context.startService(i);
	}

}
