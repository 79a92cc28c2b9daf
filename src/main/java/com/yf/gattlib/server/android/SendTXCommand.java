/*
 * Sends a text string to the device as UTF-8 bytes. excute starts GattServerService with this code
 * and the byte array, and onExcute writes those bytes through the GATT client's writeRx.
 */
package com.yf.gattlib.server.android;

import android.content.Context;
import android.content.Intent;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.MyLog;

import java.io.UnsupportedEncodingException;

public class SendTXCommand implements Command {
	public static final String CODE = "UART TX send data";
	public static final String EXTRA_VALUE = "value";
	
	@Override
	public String getCode() {
		return CODE;
	}

	@Override
	public boolean onExcute(Intent i) {
		byte[] value = i.getByteArrayExtra(EXTRA_VALUE);
		try {
			// A failed write is only logged, and onExcute still returns true.
			GattAppInstance.instance().getGattInstance().getGattClientManager().writeRx(value);
		} catch (GattCharNotWrittenException e) {
			MyLog.tr(e);
		}
		
		return true;
	}
	
	public static void excute(Context context, String data){
		try {
			// Every Java platform must support UTF-8, so this catch only satisfies the checked
			// exception.
			final byte[] value = data.getBytes("utf-8");
			
			Intent i = new Intent("com.yf.gattlib.intent.action.GATT_SERVICE");
			i.putExtra(CommandExcutor.EXTRA_CODE, CODE);
			i.putExtra(EXTRA_VALUE, value);
			
			i.setClass(context, GattServerService.class);

			context.startService(i);
		} catch (UnsupportedEncodingException e) {
			MyLog.tr(e);
		}

	}
}
