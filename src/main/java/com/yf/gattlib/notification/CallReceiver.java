/*
 * Turns incoming and missed calls into notification content and broadcasts it directly, outside
 * the filter chain, unless the quiet period is active. Outgoing and ended calls are only logged.
 * Subclasses can add text before the message through the two prefix hooks.
 */
package com.yf.gattlib.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.phone.ContactUtils;
import com.yf.gattlib.utils.DateUtil;
import com.yf.gattlib.utils.MyLog;

import java.util.Date;

public class CallReceiver extends PhonecallReceiver {
	private static final String TAG = CallReceiver.class.getSimpleName();
	
	private static void logDebug(String msg){
		Log.d(TAG, msg);
	}
	
	/**
	 * An empty or null number sends nothing. When a contact name is found, the title is the name
	 * and the message is "name number"; otherwise both are the bare number. A non-empty prefix P
	 * then gives "P name number".
	 */
	private void broadcastCall(Context ctx, String number, byte callType){
		if(!TextUtils.isEmpty(number)){
			NotificationContent notiContent = new NotificationContent();
			
			String name = ContactUtils.getContactName(ctx, number);
			if(TextUtils.isEmpty(name)){
				notiContent.title = number;
			}else{
				notiContent.title = name;
			}
			
			if(TextUtils.isEmpty(name)){
				notiContent.message = number;
			}else{
				notiContent.message = name + " "+ number;
			}
			
			// Both hooks return "" here, so the message stays unchanged unless a subclass
			// overrides them.
			String category = obtainCallProfix(ctx, callType);
			if(!TextUtils.isEmpty(category)){
				notiContent.message = category + " " + notiContent.message;
			}
			
			notiContent.categoryId = callType;
			// Every call notification gets the same fixed id and package name, whether it is
			// incoming or missed.
			notiContent.id = 100001;
			notiContent.packageName = "com.android.phone";
			// This path skips the filter chain, so the quiet-period check from AntiDisturbFilter
			// is repeated here.
			if(!isAntiDisturb()){
				BroadcastUtils.broadcast(notiContent, "posted");
			}
			
		}
	}
	
	/**
	 * Type 1 asks the incoming-call hook and type 2 the missed-call hook; any other value gives
	 * "".
	 */
	private String obtainCallProfix(Context ctx, byte callType){
		String profix = "";
		
		switch(callType){
		case 1:
			profix = onGetInCallProfix(ctx);
			break;
		case 2:
			profix = onGetMissedCallProfix(ctx);
			break;
		}
		
		return profix;
	}
	
	
	/**
	 * Override to return text that goes before the message of an incoming-call notification.
	 */
	protected String onGetInCallProfix(Context ctx){
		return "";
	}
	
	protected String onGetMissedCallProfix(Context ctx){
		return "";
	}
	
	
	@Override
	protected void onIncomingCallStarted(Context ctx, String number, Date start) {	
		logDebug("onIncomingCallStarted: " + number + ", " + start);
		
		broadcastCall(ctx, number, (byte) 1);
	}

	@Override
	protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
		logDebug("onOutgoingCallStarted: " + number + ", " + start);
	}

	@Override
	protected void onIncomingCallEnded(Context ctx, String number, Date start,	Date end) {
		logDebug("onIncomingCallEnded: " + number + ", " + start + ", " + end);
	}

	@Override
	protected void onOutgoingCallEnded(Context ctx, String number, Date start,	Date end) {
		logDebug("onOutgoingCallEnded: " + number + ", " + start + ", " + end);
	}

	@Override
	protected void onMissedCall(Context ctx, String number, Date start) {
		logDebug("onMissedCall: " + number + ", " + start);
		broadcastCall(ctx, number, (byte) 2);
	}
	
	
    /**
     * Uses the same settings and range test as AntiDisturbFilter.
     */
    private boolean isAntiDisturb(){
    	String beginTime = GattAppInstance.instance().getFilterBeginTime();
		String endTime = GattAppInstance.instance().getFilterEndTime();
		MyLog.e("AntiDisturbFilter beginTime="+beginTime+",endTime="+endTime);
		return DateUtil.inTimeRange(beginTime, endTime);
    }
}
