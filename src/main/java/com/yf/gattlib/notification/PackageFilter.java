/*
 * Blocks notifications by package name in two steps. First it drops packages in a fixed ignore set
 * or packages the music monitor watches. Then it drops any package that is not in a white list
 * read from the WhiteApp store. The first time the white list is loaded, the store is seeded with
 * a built-in default list, and a persisted InitialState flag stops the seeding from happening
 * again. The constructor loads the list and registers a receiver that reloads it whenever the
 * update-white-app action is broadcast, so changes made elsewhere take effect without building a
 * new filter.
 */
package com.yf.gattlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.db.InitialState;
import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.utils.MyLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageFilter implements NotificationFilter {

	private static final String TAG = PackageFilter.class.getSimpleName();

	/**
	 * Used only to seed the WhiteApp store on first run. After that, the stored list is what
	 * counts, so editing this array does not change an existing install.
	 */
	private static final String[] sDefaultWhiteApps = new String[] {

	"com.yf.foreign.goclever", "com.yf.foreign.weloop", "com.facebook.katana", // Facebook
	"com.twitter.android", // 推特
	"com.tencent.mm", // 微信
	"com.tencent.mobileqq", // QQ
	"com.immomo.momo", // 陌陌
	"com.tencent.WBlog", // 腾讯微博
	"com.jiayuan", // 世纪佳缘
	"com.sina.weibo", // 新浪微博
	"com.lectek.android.ecp", // 阅读
	"com.dianping.v1", // 点评
	"com.yx",// yy
	"com.duowan.mobile", // 欢聚时代
	"im.yixin",// 易信
	"com.zhihu.android", // 知呼
	"com.xiaomi.channel",// 米聊
	"net.iaround",// 会遇
	"me.papa",// 啪啪
	"jp.naver.line.android",// Line
	"cn.tianya.light",// 天涯
	"com.changba",// 唱吧
	"com.em.mobile",// EM
	"com.alibaba.android.babylon",// 钉钉
	"com.baidu.tieba",// 百度贴吧
	"com.bilin.huijiao.activity", // 比邻
	"cn.com.fetion",// 飞信
	"com.qzone",// QQ空间
	"com.renren.mobile.android",// 人人网

	"com.google.android.gm", // gmail
	"com.tencent.androidqqmail", // qq邮件
	"com.sina.free.sm.pro",// 新浪/139邮件(安卓)
	"cn.cj.pe",// 中国移动
	"com.yahoolitemail",// 雅虎邮箱
	"com.netease.mobimail",// 网易邮箱

	"com.baidu.news", // 百度新闻
	"com.tencent.news", // 腾讯新闻
	"com.sina.news", // 新浪新闻
	"com.netease.nr", // 网易新闻
	"com.ifeng.news2", // 凤凰新闻
	"com.ss.android.article.news", // 头条
	"com.peopleClients.views", // 人民日报
	"com.sohu.newsclient", // 搜狐
	"qsbk.app", // 糗百
	"cn.com.sina.sports" // 新浪体育
	};

	private Set<String> mIgnoredPackageSet = new HashSet<String>();

	/**
	 * Replaced with a whole new set on each reload rather than edited in place, so filter always
	 * reads either the old list or the complete new one. While it is null, the white-list check is
	 * skipped.
	 */
	private Set<String> mWhiteApps;

	// Seeds the white list with the default apps on first run only
	public static void initWhitePackages() {
		InitialState initialState = InitialState.obtianInitailState();
		// Once the flag is saved as true, the defaults are never added back, even if the user has
		// removed some of them.
		if (!initialState.isInitialled) {
			for (String app : sDefaultWhiteApps) {
				WhiteApp.addWhiteApp(app);
			}
			// The flag is set and saved only after every default app has been added.
			initialState.isInitialled = true;
			initialState.save();
		}
	}

	public PackageFilter() {
		mIgnoredPackageSet.add("com.google.android.inputmethod.pinyin");
		mIgnoredPackageSet.add("android");
		mIgnoredPackageSet.add("com.android.settings");
		mIgnoredPackageSet.add("com.qihoo360.mobilesafe");
		mIgnoredPackageSet.add("com.android.vending");
		mIgnoredPackageSet.add("com.wandoujia.phoenix2");
		mIgnoredPackageSet.add("com.policydm");
		mIgnoredPackageSet.add("com.tencent.android.qqdownloader");
		mIgnoredPackageSet.add("com.android.providers.downloads");
		mIgnoredPackageSet.add("com.oppo.usbselection");
		mIgnoredPackageSet.add("com.android.providers.media");
		mIgnoredPackageSet.add("com.nero.android.htc.sync");
		mIgnoredPackageSet.add("com.android.systemui");
		mIgnoredPackageSet.add("com.sonymobile.runtimeskinning.core");
		mIgnoredPackageSet.add("com.qihoo.appstore");
		mIgnoredPackageSet.add("com.tencent.qqpimsecure");
        mIgnoredPackageSet.add("com.baidu.security");
		mIgnoredPackageSet.add("com.android.wcnsettings");
		mIgnoredPackageSet.add("com.vivo.dream.music");
		mIgnoredPackageSet.add("com.android.bbkmusic");
		mIgnoredPackageSet.add("com.hiapk.marketpho");
		mIgnoredPackageSet.add("cn.kuwo.player");
		mIgnoredPackageSet.add("com.sohu.inputmethod.sogou");
		mIgnoredPackageSet.add("com.meizu.media.music");
		mIgnoredPackageSet.add("com.android.packageinstaller");
		mIgnoredPackageSet.add("com.iqoo.secure");
        mIgnoredPackageSet.add("com.xunlei.downloadprovider");
        mIgnoredPackageSet.add("com.osp.app.signin");
        mIgnoredPackageSet.add("com.android.incallui");
        mIgnoredPackageSet.add("com.kenai.battery");
        mIgnoredPackageSet.add("com.qihoo360.mobilesafe_meizu");
        mIgnoredPackageSet.add("com.android.phone");
        mIgnoredPackageSet.add("com.google.android.dialer");
        // Loads the list before the receiver is registered, so the white list is filled before the
        // first filter call.
        loadWhiteApps();
		GattAppInstance.instance().getBroadcastProxy().registerReceiverGlobal(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				loadWhiteApps();
			}

		}, new IntentFilter("com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP"));
	}

	private void loadWhiteApps() {
		MyLog.d(TAG, "loadWhiteApps");
		// Runs the first-run seeding on every reload, but this does nothing once the InitialState
		// flag is set.
		initWhitePackages();
		Set<String> whiteApps = new HashSet<String>();
		List<WhiteApp> list = WhiteApp.obtainAllWhiteApp();
		for (WhiteApp app : list) {
			whiteApps.add(app.pkg);
		}
		mWhiteApps = whiteApps;
	}

    public boolean isIgnoredNotification(String packageName) {
        // Any package the music monitor tracks counts as ignored, even if it is not in the fixed
        // set.
        if (GattAppInstance.instance().getMusicMonitor().isMonitoredPackged(packageName)) {
            return true;
        }
        return mIgnoredPackageSet.contains(packageName);
    }

    @Override
	public FilterData filter(FilterData filterData) {
		NotificationSource source = filterData.mSource;
        String packageName = source != null ? source.getPackageName() : null;
		// The ignore check comes first and beats the white list. "com.android.systemui" is dropped
		// even if it was white-listed, while "com.tencent.mm" passes because it is in the default
		// white list and not ignored. A null source skips the ignore check, and its null package
		// name then fails contains, so it is dropped whenever a white list is loaded.
		if (source != null && isIgnoredNotification(source.getPackageName())) {
			filterData = FilterData.sEmptyData;
		} else if (mWhiteApps != null && !mWhiteApps.contains(packageName)) {
			filterData = FilterData.sEmptyData;
		}
		// Returns either the same object that came in or the shared empty instance, never a copy.
		return filterData;
	}

}
