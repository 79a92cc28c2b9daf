package com.yf.gattlib.client.transaction.callback;

/**
 * 视频录制接口
 *
 */
public interface OnVideoRecord {

    /**
     * 开启录制触发事件
     */
    void onStartRecord();

    /**
     * 结束录制触发事件
     */
    void onStopRecord();
}
