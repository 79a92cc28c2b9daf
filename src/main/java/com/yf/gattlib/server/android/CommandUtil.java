/*
 * Builds the service Intent that carries a command code and starts it through the broadcast proxy.
 */
package com.yf.gattlib.server.android;

import android.content.Intent;

import com.yf.gattlib.application.GattAppInstance;

public final class CommandUtil {
	
	/**
	 * 获取服务的启动Intent
	 * @return intent
	 */
	public static Intent obtainIntent(String code){
		Intent it = new Intent("com.yf.gattlib.intent.action.GATT_SERVICE");
		// Setting the package limits resolution of this implicit action to the application's own
		// package.
		it.setPackage(GattAppInstance.instance().getApplication().getPackageName());
		it.putExtra(CommandExcutor.EXTRA_CODE, code);
		
		return it;
	}
	
	/**
	 * 执行一个命令
	 * @param code 命令
	 */
	public static void excute(String code){
		GattAppInstance.instance().getBroadcastProxy().startService(CommandUtil.obtainIntent(code));
	}
}
