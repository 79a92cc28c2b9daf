package com.yf.gattlib.client.transaction.callback;

/**
 * 手环拍照接口
 *
 */
public interface OnTakePicture {

    /**
     * 手环完成拍照事件
     */
    void onTakePicture(int code);
}
