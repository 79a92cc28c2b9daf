package com.yf.gattlib.phone;

import android.content.Context;
import android.telecom.TelecomManager;

import com.yf.gattlib.application.GattAppInstance;

/**
 * Phone call control.
 */
public class Call {

	/**
	 * Ends the ringing or active call (needs the ANSWER_PHONE_CALLS permission).
	 */
	public static void cancelCall() {
		Context context = GattAppInstance.instance().getApplication();
		((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
	}
}
