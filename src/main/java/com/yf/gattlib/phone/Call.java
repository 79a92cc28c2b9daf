package com.yf.gattlib.phone;

import android.content.Context;
import android.telecom.TelecomManager;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.utils.MyLog;

/**
 * Phone call control.
 */
public class Call {
	private static final String TAG = Call.class.getSimpleName();

	/**
	 * Ends the ringing or active call (needs the ANSWER_PHONE_CALLS permission).
	 */
	public static void cancelCall() {
		Context context = GattAppInstance.instance().getApplication();
		TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		try {
			telecom.endCall();
		} catch (SecurityException e) {
			MyLog.w(TAG, "cannot end the call: " + e);
		}
	}
}
