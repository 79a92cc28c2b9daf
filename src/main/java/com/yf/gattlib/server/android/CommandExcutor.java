/*
 * Dispatches an incoming Intent to the Command registered under the code in its "code" extra.
 * There is one command per code in a map. Commands must be registered before excute runs, and an
 * unknown code is only logged.
 */
package com.yf.gattlib.server.android;

import android.content.Intent;

import com.yf.gattlib.utils.MyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 命令执行器<br>
 * 接收服务收到的命令，并执行
 */
public class CommandExcutor {
	/** 命令码信息 */
	public static final String EXTRA_CODE = "code";
	
	private static final String TAG = "CommandExcutor";
	
	private Map<String, Command> mCommandMap = new HashMap<String, Command>();
	
	/**
	 * 执行命令
	 * @param i 包含命令数据的Intent
	 */
	public void excute(Intent i){
		if (i != null){
			String code = i.getStringExtra(EXTRA_CODE);
			
			// HashMap accepts a null key, so an Intent without a code extra matches a command
			// registered with a null code.
			Command c = mCommandMap.get(code);
			if (c != null){
				c.onExcute(i);
			}else{
				MyLog.d(TAG, "Cannot find command " + code);
			}
		}
	}
	
	/**
	 * 注册命令
	 */
	public void registerCommand(Command command){
		// Registering a second command with the same code replaces the first.
		mCommandMap.put(command.getCode(), command);
	}
	
	public void unregisterCommand(String code){
		mCommandMap.remove(code);
	}
	
}
