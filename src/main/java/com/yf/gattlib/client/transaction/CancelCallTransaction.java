/*
 * Passive transaction for command id 68 that echoes each received value back through response and
 * then ends the call through Call.cancelCall.
 */
package com.yf.gattlib.client.transaction;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.phone.Call;

/**<p>电话线</p>
 * 取消拨打电话指令的事务
 */
public class CancelCallTransaction extends PassiveTransaction{

	/**
	 * Answers the device with the received value and ends the outgoing call.
	 */
	@Override
	public boolean onGetValue(byte[] value, Object... objects)
			throws DeviceTransactionException {
		response(value);
		// The reply is sent first, so a failure in cancelCall cannot stop it.
		cancelCall();
		return false;
	}
	private void cancelCall(){
		// 结束拨打电话
		Call.cancelCall();

	}
	/**
	 * Builds a down and an up key event with the same timestamp and sends each as an ordered
	 * media-button broadcast requiring CALL_PRIVILEGED, down before up so receivers see a complete
	 * press.
	 */
	private void sendMediaEvent(int key_code){
		long eventtime = SystemClock.uptimeMillis();
		Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
		KeyEvent downEvent = new KeyEvent(eventtime, eventtime, android.view.KeyEvent.ACTION_DOWN, key_code, 0);
		downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
		GattAppInstance.instance().getBroadcastProxy().sendOrderedBroadcastGlobal(downIntent, "android.permission.CALL_PRIVILEGED");
		Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
		KeyEvent upEvent = new KeyEvent(eventtime, eventtime, android.view.KeyEvent.ACTION_UP, key_code, 0);
		upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
		GattAppInstance.instance().getBroadcastProxy().sendOrderedBroadcastGlobal(upIntent, "android.permission.CALL_PRIVILEGED");
	}

	@Override
	public int[] onGetCommandIds() {
		return new int[]{68};
	}

}
