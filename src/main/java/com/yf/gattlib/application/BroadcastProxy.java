/*
 * Wraps one Context and its LocalBroadcastManager to send and receive broadcasts, start
 * activities, and start or stop services. The Local methods stay inside the process through
 * LocalBroadcastManager, while the Global methods go through the Context. The InPackage variants
 * first run addPackageName, which changes the caller's Intent in place to target this app. Most
 * send, start and stop calls catch and log their exceptions instead of throwing, but the register
 * and unregister calls let them propagate.
 */
package com.yf.gattlib.application;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.yf.gattlib.receiver.BroadcastReceiverInPackage;
import com.yf.gattlib.utils.MyLog;

/**
 * 发送广播的代理类
 */
public class BroadcastProxy {
    private static final String TAG = BroadcastProxy.class.getSimpleName();
    /**
     * Supplies this app's package name and serves every global broadcast, activity and service
     * call.
     */
    private Context mContext;
    private LocalBroadcastManager mLocalBroadcastManager;

    public BroadcastProxy(Context context) {
        this.mContext = context;
        this.mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }

    /**
     * 发送局部广播
     * 
     * @param intent
     */
    public void sendBroadcastLocal(Intent intent) {
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 注册局部广播
     * 
     * @param receiver
     * @param filter
     */
    public void registerReceiverLocal(BroadcastReceiver receiver, IntentFilter filter) {
        mLocalBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * 取消注册局部广播
     * 
     * @param receiver
     */
    public void unregisterReceiverLocal(BroadcastReceiver receiver) {
        mLocalBroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * 给Intent添加包名
     * 
     * @param intent
     */
    private void addPackageName(Intent intent) {
        // With no explicit component, the intent is limited to this app's package. An intent that
        // already names a component keeps its package unchanged and only gains
        // FLAG_ACTIVITY_NEW_TASK, ORed in so that the existing flags survive.
        if (null == intent.getComponent()) {
            intent.setPackage(mContext.getPackageName());
        } else {
            int flag = intent.getFlags();
            intent.setFlags(flag | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * 限定包名的全局广播
     * 
     * @param intent
     */
    public void sendBroadcastInPackage(Intent intent) {
        // If the intent has a component, its package stays empty, so sendBroadcastGlobal runs
        // addPackageName again. Because that step only ORs in the same flag, repeating it does no
        // harm.
        addPackageName(intent);
        sendBroadcastGlobal(intent);
    }

    /**
     * 全局广播
     * 
     * @param intent
     */
    public void sendBroadcastGlobal(Intent intent) {
        try {
            // Even this global path limits the intent to this app when no package is set. An
            // intent that already names another package is sent as it is.
            if (TextUtils.isEmpty(intent.getPackage())) {
                addPackageName(intent);
            }
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            MyLog.e(TAG, "error broadcast");
            MyLog.tr(e);
        }
    }

    /**
     * 全局有序广播
     * 
     * @param intent
     */
    public void sendOrderedBroadcastGlobal(Intent intent, String receiverPermission) {
        try {
            mContext.sendOrderedBroadcast(intent, receiverPermission);
        } catch (Exception e) {
            MyLog.e(TAG, "error broadcast");
        }
    }

    /**
     * 注册全局广播
     * 
     * @param receiver
     * @param filter
     */
    public void registerReceiverGlobal(BroadcastReceiver receiver, IntentFilter filter) {
        // A receiver registered here must be removed with unregisterReceiverGlobal or
        // unregisterReceiverInPackage on this same Context. Context.unregisterReceiver throws for
        // a receiver that is not registered.
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * 取消注册全局广播
     * 
     * @param receiver
     */
    public void unregisterReceiverGlobal(BroadcastReceiver receiver) {
        mContext.unregisterReceiver(receiver);
    }

    /**
     * 注册广播
     * 
     * @param receiver
     * @param filter
     */
    public void registerReceiverInPackage(BroadcastReceiverInPackage receiver, IntentFilter filter) {
        // Registers exactly as registerReceiverGlobal does, and only the accepted receiver type
        // differs.
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * 取消注册广播
     * 
     * @param receiver
     */
    public void unregisterReceiverInPackage(BroadcastReceiverInPackage receiver) {
        mContext.unregisterReceiver(receiver);
    }

    /**
     * 启动Activity
     * 
     * @param intent
     */
    public void startActivity(Intent intent) {
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyLog.tr(e);
        }
    }

    /**
     * 启动activity
     */
    public void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            MyLog.tr(e);
        }
    }

    public void startActivityForResultInPackage(Activity activity, Intent intent, int requestCode) {
        addPackageName(intent);
        startActivityForResult(activity, intent, requestCode);
    }

    /**
     * 限定包名的启动Activity
     * 
     * @param intent
     */
    public void startActivityInPackage(Intent intent) {
        addPackageName(intent);
        // mContext may be the Application, as in GattAppInstance. Starting an activity from a
        // non-Activity context needs NEW_TASK, and plain startActivity does not add it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 启动Service
     * 
     * @param intent
     */
    public void startService(Intent intent) {
        try {
            // Failures are logged without a stack trace and are not rethrown.
            mContext.startService(intent);
        } catch (Exception e) {
            MyLog.e(TAG, "error start service");
        }
    }

    /**
     * 限定包名的启动Service
     * 
     * @param intent
     */
    public void startServiceInPackage(Intent intent) {
        addPackageName(intent);
        startService(intent);
    }

    /**
     * 停止Service
     * 
     * @param intent
     */
    public void stopService(Intent intent) {
        try {
            mContext.stopService(intent);
        } catch (Exception e) {
            MyLog.e(TAG, "error stop service");
        }
    }

    /**
     * 限定包名的停止Service
     * 
     * @param intent
     */
    public void stopServiceInPackage(Intent intent) {
        addPackageName(intent);
        stopService(intent);
    }

}
