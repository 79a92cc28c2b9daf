/*
 * Carries one notification through the filters: the source to examine, the content built from it,
 * the broadcast flag and an optional id to match.
 */
package com.yf.gattlib.notification;

import android.text.TextUtils;

public class FilterData {

	/**
	 * All fields are null or 0, so both emptiness checks report it as empty.
	 */
	public static final FilterData sEmptyData = new FilterData();
		
	
	/**
	 * True when there is nothing to show: no content, or an empty title or message.
	 */
	public static boolean isEmptyResult(FilterData data){
		return data == null || data.mDestContent == null || TextUtils.isEmpty(data.mDestContent.message) || TextUtils.isEmpty(data.mDestContent.title);
	}
	
	/**
	 * True only when there is neither a source nor content, which is the test that stops the
	 * chain.
	 */
	public static boolean isEmpty(FilterData data){
		return data == null || (data.mSource == null && data.mDestContent == null);
	}
	
	/**
	 * 广播的flag
	 */
	public String mActionFlag;
	
	/**
	 * 要过滤的通知
	 */
	public NotificationSource mSource;
	
	/**
	 * 目标通知内容
	 */
	public NotificationContent mDestContent;
	
	/**
	 * 0表示不指定；非0时由IdFilter用于id匹配
	 */
	public int mDesiredId;
	
}
