/*
 * Groups a day's sleep segments for one device address under a yyyy_MM_dd date and a happen date.
 * It also defines the four state codes, which run from 1 for awake up to 4 for deep sleep.
 */
package com.yf.gattlib.db.daliy.modes;

import java.util.List;

/**
 * 睡眠服务数据实体
 */
public class PedometerSleepItemModel
{
	/**
	 * 保持清醒状态
	 */
	public static final int AWAKENING = 1;
	/**
	 * 正在入睡状态
	 */
	public static final int TRANSACTION_TO_SLEEP = 2;
	/**
	 * 处于浅睡状态
	 */
	public static final int LIGHT_SLEEP = 3;
	/**
	 * 处于深度睡眠状态
	 */
	public static final int DEEP_SLEEP = 4;
	/** SpO2uuid:ee695782-bf14-4ba6-abf5-31fe937a23fd */
	public String address;
	/** 日期：yyyy_MM_dd */
	public String date;
	/** 数据 */
	public List<PedometerSleepDataModel> dataList;
	/**
	 * This field has no format noted next to it, unlike date; it stays null until assigned.
	 */
	public String happenDate;
}
