/*
 * Holds string constants shared between senders and receivers of broadcasts. The ACTION_ values
 * are namespaced action identifiers, and the *_KEY values are short names for extras carried with
 * those broadcasts. The class is final and has only static constants.
 */
package com.yf.gattlib.broadcast;

/**
 * 广播常量类
 */
public final class Actions {
    //更新计步数据
    public static final String ACTION_GET_PEDOMETER_DATA = "com.yf.watch.action_get_pedometer_data";
	/** 取得硬件计步数据 */
    public static final String ACTION_GET_HARDWARE_PEDOMETER_DATA = "com.yf.watch.action_get_hardware_pedometer_data";
    /**接收到了计步数据*/
    public static final String ACTION_RECEIVER_PEDOMETER_DATA = "com.yf.watch.action_receiver_pedometer_data";
    /**接收到了硬件计步数据*/
    public static final String ACTION_RECEIVER_HARDWARE_PEDOMETER_DATA = "com.yf.watch.action_receiver_hardware_pedometer_data";
	
	/*************************** 添加好友 *************************************/
    public static final String ACTION_SUBMIT_CONTACT = "com.yf.watch.action_submit_contact";
    /**
     * Receivers match these values as plain strings, so the sender and the receiver must use the
     * same constant. Changing a value stops delivery to any component still matching on the old
     * string.
     */
    public static final String ACTION_FRIEND_LIST_REFRESH = "com.yf.watch.action_friend_list_refresh";
	
	/*************************** 上传数据轮询 *************************************/
	/** 上传没有上传成功的数据 */
    public static final String ACTION_UPLOAD_DATA_ALARM = "com.yf.watch.action_upload_data_alarm";
	
	/*************************** 报警提醒  *************************************/
	public static final String ACTION_ALARM_NOTIFICATION = "android.alarm.notification";
	
	
	/**点击了menu底部按钮*/
    public static final String CLICK_BUTTON_KEY = "clickButton";
    /**menu底部按钮的类型*/
    public static final String CLICK_TYPE_KEY = "clickType";
    /**页面的类型*/
    public static final String PAGER_TYPE_KEY = "pagerType";
    /**日常按钮的点击事件*/
    public static final String ACTION_DAILY_BUTTON_CLICK = "com.yf.watch.action_daily_button_click";
    /**好友id的键值*/
    public static final String FRIEND_KEY = "id";
    /**添加食物完成*/
    public static final String ACTION_FOOD_ADD_FINISH = "com.yf.watch.action_food_add_finish";
    /**计步数据获取key*/
    public static final String PEDOMETER_DATA_KEY = "pedometerData";
    /**运动完成广播*/
    public final static String ACTION_RUN_OVER = "com.yf.runover";
    /** 修改个人信息 */
    public static final String ACTION_CHANGE_PESION_INFO = "com.yf.broad.changeinfo";


}
