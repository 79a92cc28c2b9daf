/*
 * Starts the GATT server service through the shared application instance when the system
 * boot-completed broadcast arrives. Before that it checks, in order, that the action matches, that
 * the service is not already running, and that BLE is supported and switched on; a failed check
 * only logs.
 */
package com.yf.gattlib.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.application.ServiceTools;
import com.yf.gattlib.ble.BleUtil;
import com.yf.gattlib.server.android.GattServerService;
import com.yf.gattlib.utils.MyLog;

/**
 * BroadCastReceiver的一些使用注意事项<br>
 * <ul>
 * <li>拒绝长时间或需要很高开销的工作</li>
 * <li> 参考{@link android.app.Service}</li>
 * </ul>
 * @描述：拒绝长时间或需要很高开销的工作参考Service，这里用于监听开机启动广播，使其拉起GattServer服务
 */ 
public class AutoStartBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = AutoStartBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any action other than boot completed is dropped silently, so registering this receiver
		// for other broadcasts has no effect.
		if(isUnkownAction(intent))
		{
			// Action Invalid.
		}
		else if(isGattServiceRunning(context))
		{
			MyLog.i(TAG, "GattServerService is running");
		}
		else if(!BleUtil.isBLESupported(context))
		{
			MyLog.i(TAG, "Unsupported BLE");
			// BLE not supported.
		}
		else if(!BleUtil.isBLEEnabled(context))
		{
			MyLog.i(TAG, "BLE is not enabled");
			// BLE not enabled.
		}
		else
		{
			MyLog.i(TAG, "boot completed, start GattServerService");
			GattAppInstance.instance().startService();
		}
	}


	private boolean isUnkownAction(Intent intent)
	{
		return !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());
	}


	private boolean isGattServiceRunning(Context context)
	{
		return ServiceTools.isServiceRunning(context, GattServerService.class.getName());
	}
}
