/*
 * Holds one process-wide set of the GATT library's shared components, created lazily on first call
 * to instance(). init must run before any getter, because until then every component field is
 * null. init builds the settings and lets the config fill them, prepares the database, constructs
 * each component, and then schedules the background service to start. The class also keeps a pair
 * of filter time strings and forwards activity-creation events to an optional callback.
 */
package com.yf.gattlib.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.garralia.ormdroid.ORMDroidApplication;
import com.yf.gattlib.client.DeviceController;
import com.yf.gattlib.client.message.filter.DbMessageFilterConfig;
import com.yf.gattlib.client.message.filter.MessageFilterConfig;
import com.yf.gattlib.config.GattConfig;
import com.yf.gattlib.config.GattSettings;
import com.yf.gattlib.config.SupportChecker;
import com.yf.gattlib.gatt.GattInstance;
import com.yf.gattlib.monitor.LanguageMonitor;
import com.yf.gattlib.music.MusicMonitor;
import com.yf.gattlib.name.LocalNameMonitor;
import com.yf.gattlib.notification.PackageFilter;
import com.yf.gattlib.server.android.CommandExcutor;
import com.yf.gattlib.server.android.GattServerService;
import com.yf.gattlib.time.TimeMonitor;
import com.yf.gattlib.utils.MyLog;

/**
 * 此处singleton, application, local BroadcastManager 基本为单例
 * 
 */
public final class GattAppInstance {
    private static final String TAG = GattAppInstance.class.getSimpleName();

    private Application mApplication;
    private BroadcastProxy mLocalBroadcast;
    private DeviceController mDeviceController;
    private GattInstance mGattInstance;
    private CommandExcutor mCommandExcutor;
    private MusicMonitor mMusicMonitor;
    private LocalNameMonitor mLocalNameMonitor;
    private LanguageMonitor mLanguageMonitor;
    private Handler mMainHandler;
    private GattConfig mGattConfig;
    private TimeMonitor mTimemMonitor;

    private OnActivityCreatedCallback mOnActivityCreatedCallback;
    private MessageFilterConfig mMessageFilterConfig;
    private GattSettings mGattSettings;

    /**
     * The nested holder class loads only on first access, and class loading makes the creation
     * thread-safe.
     */
    public static final GattAppInstance instance() {
        return Singleton.sAppInstance;
    }

    private static class Singleton {
        private static final GattAppInstance sAppInstance = new GattAppInstance();
    }

    public void init(Application app, GattConfig config) {
        MyLog.d(TAG, "init gatt app");
        mApplication = app;
        mGattSettings = new GattSettings(app);
        mGattConfig = config;
        // mGattSettings must exist before the config fills it, which is why it is created first.
        config.onCreateSettings(mGattSettings);

        //init sqlite
        ORMDroidApplication.initialize(app);
        mLocalBroadcast = new BroadcastProxy(app);
        mDeviceController = new DeviceController(config.getRxUuid());
        mGattInstance = new GattInstance(this);
        mCommandExcutor = new CommandExcutor();
        mMusicMonitor = new MusicMonitor();
        mLocalNameMonitor = new LocalNameMonitor();
        mLanguageMonitor = new LanguageMonitor();
        // new Handler() binds to the calling thread's Looper, so init has to run on a thread that
        // has one, normally the main thread. startService depends on it being set.
        mMainHandler = new Handler();
        mTimemMonitor = new TimeMonitor();
        mMessageFilterConfig = new DbMessageFilterConfig();

        // 启动蓝牙服务
        startService();
        PackageFilter.initWhitePackages();
    }

    private String filterBeginTime;
    private String filterEndTime;

    /**
     * The filter times are stored after the base init, so during init they still hold their
     * previous values, which is null on the first call.
     */
    public void init(Application app, GattConfig config, String filterBeginTime, String filterEndTime) {
        init(app, config);
        this.filterBeginTime = filterBeginTime;
        this.filterEndTime = filterEndTime;
    }

    public String getFilterBeginTime() {
        return filterBeginTime;
    }

    public String getFilterEndTime() {
        return filterEndTime;
    }

    public void setFilterBeginTime(String filterBeginTime) {
        this.filterBeginTime = filterBeginTime;
    }

    public void setFilterEndTime(String filterEndTime) {
        this.filterEndTime = filterEndTime;
    }

    public Application getApplication() {
        return mApplication;
    }

    public BroadcastProxy getBroadcastProxy() {
        return mLocalBroadcast;
    }

    public DeviceController getDeviceController() {
        return mDeviceController;
    }

    public GattInstance getGattInstance() {
        return mGattInstance;
    }

    public CommandExcutor getCommandExcutor() {
        return mCommandExcutor;
    }

    public MusicMonitor getMusicMonitor() {
        return mMusicMonitor;
    }

    public LocalNameMonitor getLocalNameMonitor() {
        return mLocalNameMonitor;
    }

    public LanguageMonitor getLanguageMonitor() {
        return mLanguageMonitor;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public GattConfig getConfig() {
        return mGattConfig;
    }

    /**
     * Returns true when the start was scheduled, not when the service actually started. It returns
     * false without scheduling if canRun fails.
     */
    public boolean startService() {
        boolean result = false;

        if (canRun()) {
            result = true;

            // Runs 100 ms later on mMainHandler's thread, after init has returned.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent it = new Intent("com.yf.gattlib.intent.action.GATT_SERVICE");
                    it.setPackage(mApplication.getPackageName());
                    // Skips the start if a GattServerService with this exact class name is already
                    // running in this package.
                    if(!ServiceTools.isServiceRunning(mApplication, GattServerService.class.getName())) {
                        mApplication.startService(it);
                    }

                }
            }, 100L);
        }

        return result;
    }

    /**
     * Requires both BLE support and the device not being on the blacklist.
     */
    public boolean canRun() {
        return SupportChecker.hasBle() && !SupportChecker.belongToBlacklist();
    }

    public TimeMonitor getTimeMonitor() {
        return mTimemMonitor;
    }

    public void setOnActivityCreatedCallback(OnActivityCreatedCallback onActivityCreatedCallback) {
        this.mOnActivityCreatedCallback = onActivityCreatedCallback;
    }

    public void onActivityCreated(Activity activity) {
        // Does nothing when no callback has been set.
        if (mOnActivityCreatedCallback != null) mOnActivityCreatedCallback.onActivityCreated(activity);
    }

    public MessageFilterConfig getMessageFilterConfig() {
        return mMessageFilterConfig;
    }

    public GattSettings getGattSettings() {
        return mGattSettings;
    }
}
