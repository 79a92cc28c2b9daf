package com.yf.gattlib.dial;

import android.content.Context;

import java.util.List;

/**
 * 表盘接口
 */
public interface IWatchDialData
{
	// 图形表盘
	List<WatchDialModel> getGraphDialList(Context context);

	// 数字表盘
	List<WatchDialModel> getNumberDialList(Context context);

	// 指针表盘
	List<WatchDialModel> getPointerDialList(Context context);

	// 所有表盘
	List<List<WatchDialModel>> getAllDialList(Context context);

	// 获取默认选中表盘
	List<WatchDialModel> getDefaultSelectedDialList(Context context);
}
