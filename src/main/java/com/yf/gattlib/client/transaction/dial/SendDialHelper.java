package com.yf.gattlib.client.transaction.dial;

public interface SendDialHelper {

	/**
	 * True when nothing is sending or waiting to resend. addDial accepts a dial only then.
	 */
	boolean isIdle();

	/**
	 * 
	 * @param dial
	 *            表盘数据
	 * @param packetInterval
	 *            单位ms
	 * @param dialPosition
	 *            表盘索引
	 */
	boolean addDial(DialTransactionData dial, int packetInterval, int dialPosition);

	/**
	 * 发送当前已加入的表盘，可多次调用
	 */
	boolean send();

	void reset();

	/**
	 * 设置发送表盘回调监听接口
	 * @param listener
	 */
	void setListener(SendDialTransaction.OnSendDialListener listener);

}
