package com.ralrevio.connector.conn.characteristics.efcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Turns phone-state broadcasts into in-app broadcasts. Only the PHONE_STATE action is handled, and
 * catchstate decides which broadcast, if any, is sent.
 */
public class CallStateListener extends BroadcastReceiver {
	/**
	 * Static, so the previous call state carries over between broadcasts. catchstate starts at 0
	 * on each broadcast, since one registered instance receives them all.
	 */
	private static int  lastCallState = TelephonyManager.CALL_STATE_IDLE;
	public static final String MISS_CALL = "MISS_CALL";
	public static final String INCOMING_CALL = "INCOMING_CALL";
	// 1 = missed call, 2 = incoming call
	public int catchstate = 0;
	public String phoneNo;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.PHONE_STATE"))
		{ 
			catchstate = 0;
			doReceivePhone(context,intent);
			
			// catchstate is 0 unless doReceivePhone set it, and 0 sends nothing.
			if (catchstate == 1)
			{
				Intent msgrcv = new Intent(MISS_CALL);
				msgrcv.setPackage(context.getPackageName());
				msgrcv.putExtra("APPID", "android.app.telephony");
				msgrcv.putExtra("CateID", 2);
				msgrcv.putExtra("Title", "Miss Call");
				msgrcv.putExtra("MessageBody", phoneNo);				
				context.sendBroadcast(msgrcv); 
			}
			else if(catchstate == 2)
			{
				Intent msgrcv = new Intent(INCOMING_CALL);
				msgrcv.setPackage(context.getPackageName());
				msgrcv.putExtra("APPID", "android.app.telephony");
				msgrcv.putExtra("CateID", 1);
				msgrcv.putExtra("Title", "Incoming Call");
				msgrcv.putExtra("MessageBody", intent.getStringExtra("incoming_number"));				
				context.sendBroadcast(msgrcv); 
			}
		}
		
	}
	public void doReceivePhone(Context context, Intent intent){

        String phoneNumber = intent.getStringExtra( TelephonyManager.EXTRA_INCOMING_NUMBER );
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telephony.getCallState();

        // Ringing followed directly by idle, with no offhook in between, counts as a missed call.
        if(lastCallState == TelephonyManager.CALL_STATE_RINGING && callState ==TelephonyManager.CALL_STATE_IDLE){
            Log.d("CallStateListener", "Miss Call");
            catchstate = 1;
        }

        if( callState == TelephonyManager.CALL_STATE_RINGING ){
            Log.d("CallStateListener", "Incoming Call");
            phoneNo=phoneNumber;
            catchstate = 2;
        }

        // Must run after both checks, so that they compare against the state from the previous
        // broadcast.
        lastCallState = callState ;
    }

}
