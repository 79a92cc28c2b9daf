/*
 * Sends notification content to receivers in the same package as an intent carrying the content
 * and its action flag. One overload first runs the source through a filter proxy and sends nothing
 * when the filters leave no title or message.
 */
package com.yf.gattlib.notification;

import android.content.Intent;

import com.yf.gattlib.application.GattAppInstance;

public final class BroadcastUtils {

	public static void broadcast(FilterProxy filter, NotificationSource source, String flag){
		FilterData filterData = filter.filter(source, flag);
    	// Also true for a null result, which is what the chain returns when MsgFilter rejects a
    	// message.
    	if(FilterData.isEmptyResult(filterData)){
    		return;
    	}
    	
    	Intent uiIntent = new Intent("com.yf.gattlib.intent.action.NLSERVICE_RESULT");
		uiIntent.putExtra("command", "get notification");
		uiIntent.putExtra("notification", filterData.mDestContent);
		uiIntent.putExtra("notification flag", flag);
		GattAppInstance.instance().getBroadcastProxy().sendBroadcastInPackage(uiIntent);
	}
	
	/**
	 * Sends the content as given, with no filtering, so callers must do any quiet-period check
	 * themselves.
	 */
	public static void broadcast(NotificationContent contents, String flag){
		Intent uiIntent = new Intent("com.yf.gattlib.intent.action.NLSERVICE_RESULT");
		uiIntent.putExtra("command", "get notification");
		uiIntent.putExtra("notification", contents);
		uiIntent.putExtra("notification flag", flag);
		GattAppInstance.instance().getBroadcastProxy().sendBroadcastInPackage(uiIntent);
	}
}
