package com.ralrevio.connector.conn.characteristics.efcp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * Forwards selected notifications as broadcasts to this app only. It uses the same extras (APPID,
 * CateID, Title, MessageBody) as the call and SMS receivers. CateID values in use: 0 message, 1
 * incoming call, 2 missed call, 3 SMS, 5 calendar, 6 mail.
 */
public class MessageTransferring extends NotificationListenerService {
	
	private Context context;
	public static final String Calendar = "CalendarFor";
	
    public MessageTransferring() {
    }
 public  MessageTransferring(Context context) {
        super();
        this.context = context;
    }
    @Override
    
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
    
    }



    @Override
    @SuppressLint("NewApi")
    public void onNotificationPosted( StatusBarNotification sbn) {
    
    	Log.d("MessageTrans", "openPPP="+sbn.getPackageName());
    	// Substring match, so any package whose name contains "calendar" qualifies. The checks are
    	// independent ifs, so a package matching several sends one broadcast per match.
    	if (sbn.getPackageName().contains("calendar"))
    	{
    		Notification notification = sbn.getNotification();
    		 Log.d("MessageTrans", "open1="+notification.extras.getString(Notification.EXTRA_TITLE));
    		if (notification != null)
    	
    		{
    		    	
    			Intent msgrcv = new Intent("com.wahoo.calendar");
    			// setPackage limits delivery to receivers in this app.
    			msgrcv.setPackage(getPackageName());
    			msgrcv.putExtra("APPID", sbn.getPackageName());
    		    msgrcv.putExtra("CateID", 5);
				msgrcv.putExtra("Title", notification.extras.getString(Notification.EXTRA_TITLE));
				msgrcv.putExtra("MessageBody", notification.extras.getString(Notification.EXTRA_TEXT));				
				sendBroadcast(msgrcv);
				  Log.d("MessageTrans", "send it out");
    			
    		} 
    	}
    	if (sbn.getPackageName().contains("mail"))
    	{
    		Notification notification = sbn.getNotification();
    		 Log.d("MessageTrans", "open1="+notification.extras.getString(Notification.EXTRA_TITLE));
    		if (notification != null)
    	
    		{
    		    	
    			Intent msgrcv = new Intent("com.wahoo.email");
    			msgrcv.setPackage(getPackageName());
    			msgrcv.putExtra("APPID", sbn.getPackageName());
    		    msgrcv.putExtra("CateID", 6);
				// For mail, the notification title goes into MessageBody, and Title is a fixed
				// text.
				msgrcv.putExtra("MessageBody", notification.extras.getString(Notification.EXTRA_TITLE));
				msgrcv.putExtra("Title", "You have mails");				
				sendBroadcast(msgrcv);
				  Log.d("MessageTrans", "send it out");
    			
    		} 
    	}
    	
    	// Exact package-name matches, unlike the substring checks above.
    	if ((sbn.getPackageName().equals("com.skype.raider")||sbn.getPackageName().equals("com.whatsapp"))||(sbn.getPackageName().equals("jp.naver.line.android")||(sbn.getPackageName().equals("com.magellangps.SmartGPS"))))
    	{
    		Notification notification = sbn.getNotification();
    		 Log.d("MessageTrans", "open1="+notification.extras.getString(Notification.EXTRA_TITLE));
    		if (notification != null)
    	
    		{
    			String messageTicker = notification.extras.getString(Notification.EXTRA_TITLE);
    			CharSequence ticker = notification.tickerText != null ? notification.tickerText : notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    			String messageFull = ticker != null ? ticker.toString() : "";
    			
    			// the ticker text starts with the title; the rest is the message body
    			int length = messageFull.length();
    			// Example: title "Team" and ticker "Team: hello" give the body ": hello". Without a
    			// ticker the notification text is used, and text not starting with the title is
    			// used whole.
    			String messageBody = (messageTicker != null && messageFull.startsWith(messageTicker)) ? messageFull.substring(messageTicker.length(), length) : messageFull;
    		     
    			 Log.d("MessageTrans", "open2="+messageBody);
    			Intent msgrcv = new Intent("com.wahoo.message");
    			msgrcv.setPackage(getPackageName());
    			msgrcv.putExtra("APPID", sbn.getPackageName());
    		    msgrcv.putExtra("CateID", 0);
				msgrcv.putExtra("Title", notification.extras.getString(Notification.EXTRA_TITLE));
				msgrcv.putExtra("MessageBody", messageBody);				
				sendBroadcast(msgrcv);
				  Log.d("MessageTrans", "send it out");
    			
    		} 
    	}

    }  

 

    @Override

    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

}
