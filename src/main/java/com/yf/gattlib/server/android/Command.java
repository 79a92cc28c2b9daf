package com.yf.gattlib.server.android;

import android.content.Intent;

/***
 * 命令接口，用于响应绑定服务发送的广播所对应的命令执行。
 */
public interface Command {
	/**
	 * 获取该命令对应的命令码
	 * @return 命令码
	 */
	String getCode();
	/**
	 * 执行
	 * @param i 包含命令数据的intent
	 */
	boolean onExcute(Intent i);
}
