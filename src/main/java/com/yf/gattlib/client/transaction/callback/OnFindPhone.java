/*
 * Declares a single callback that receives a String description.
 */
package com.yf.gattlib.client.transaction.callback;

/**
 * 查找手机参数接口
 *
 */
public interface OnFindPhone {

    void onFindPhone(String desc);
}
