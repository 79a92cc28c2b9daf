package com.yf.gattlib.client.transaction.callback;

/**
 * 通知手环更新视图事物接口
 *
 */
public interface OnSwitchView {

	/**
	 * 手环进入某个视图事件
	 * 
	 * @param viewIndex
	 *            视图索引
	 */
	void toView(byte viewIndex);
}
