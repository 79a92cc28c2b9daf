package com.yf.gattlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Follows the phone state (PHONE_STATE and NEW_OUTGOING_CALL broadcasts) and reports the start
 * and end of incoming and outgoing calls, and missed calls.
 */
public abstract class PhonecallReceiver extends BroadcastReceiver {

	private static int sLastState = TelephonyManager.CALL_STATE_IDLE;
	private static Date sCallStartTime;
	private static boolean sIsIncoming;
	private static String sSavedNumber;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			sSavedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			return;
		}
		String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		int state;
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
			state = TelephonyManager.CALL_STATE_RINGING;
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
			state = TelephonyManager.CALL_STATE_OFFHOOK;
		} else {
			state = TelephonyManager.CALL_STATE_IDLE;
		}
		onCallStateChanged(context, state, number);
	}

	private void onCallStateChanged(Context context, int state, String number) {
		if (sLastState == state) {
			return;
		}
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				sIsIncoming = true;
				sCallStartTime = new Date();
				sSavedNumber = number;
				onIncomingCallStarted(context, number, sCallStartTime);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Off hook without ringing first is an outgoing call; after ringing it is an
				// answered incoming call.
				if (sLastState != TelephonyManager.CALL_STATE_RINGING) {
					sIsIncoming = false;
					sCallStartTime = new Date();
					onOutgoingCallStarted(context, sSavedNumber, sCallStartTime);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (sLastState == TelephonyManager.CALL_STATE_RINGING) {
					onMissedCall(context, sSavedNumber, sCallStartTime);
				} else if (sIsIncoming) {
					onIncomingCallEnded(context, sSavedNumber, sCallStartTime, new Date());
				} else {
					onOutgoingCallEnded(context, sSavedNumber, sCallStartTime, new Date());
				}
				break;
		}
		sLastState = state;
	}

	protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);

	protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

	protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

	protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

	protected abstract void onMissedCall(Context ctx, String number, Date start);
}
