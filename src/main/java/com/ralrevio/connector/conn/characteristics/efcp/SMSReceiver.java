package com.ralrevio.connector.conn.characteristics.efcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {
	public static final String SMS = "SMS";
	@Override
	public void onReceive(Context context, Intent intent) {
		String str = new String();
	    String phoneNumber = new String();
		// Other actions are ignored, and a null bundle sends nothing.
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
                {
	        Bundle bundle = intent.getExtras();
	        
	        if (bundle != null)
	        {
	            // "pdus" holds one byte array per PDU. A long message arrives split over several.
	            Object[] pdus = (Object[]) bundle.get("pdus");
	            final SmsMessage[] message = new SmsMessage[pdus.length];  
	        // Each pass overwrites str and phoneNumber, so only the last PDU's body and sender are
	        // broadcast.
	        for (int i = 0; i < pdus.length; i++)
	        {
	            message[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
	            str = message[i].getMessageBody();
	            phoneNumber= message[i].getOriginatingAddress();
	        }
	        Intent msgrcv = new Intent(SMS);
	        msgrcv.setPackage(context.getPackageName());
		    msgrcv.putExtra("CateID", 3);
			msgrcv.putExtra("Title", phoneNumber);
			msgrcv.putExtra("MessageBody", str);
			msgrcv.putExtra("APPID", "android.app.SMS");
			context.sendBroadcast(msgrcv);
	       }
	   
	}

}
}
