/*
 * Maps a notification's package name to a one-byte category code by exact, case-sensitive lookup
 * in four fixed sets of package names: social, email, news and incoming call. The constructor
 * fills all four sets once, and after that they are only read. getCatecory checks the sets in a
 * fixed order and returns the code of the first set that matches, or 0 if none does. The is*
 * methods can also be called on their own.
 */
package com.yf.gattlib.notification;

import java.util.HashSet;
import java.util.Set;

public final class NotificationCatecory {

	private String TAG = "mobile";

	/**
	 * Unlike the other three sets, this one is filled at its declaration. The other final sets
	 * must each be assigned exactly once in the constructor.
	 */
	private final Set<String> mSocials = new HashSet<String>();
	private final Set<String> mEmails;
	private final Set<String> mNews;
	private final Set<String> mIncomingCalls;

	/**
	 * No package name appears in more than one set here. If one is added to two sets, getCatecory
	 * returns the code of whichever set it checks first.
	 */
	public NotificationCatecory() {
        mSocials.add("com.google.android.talk");//谷歌短信
        mSocials.add("com.tencent.mm"); // 微信
        mSocials.add("com.tencent.mobileqq"); // QQ
        mSocials.add("com.immomo.momo"); // 陌陌
        mSocials.add("com.tencent.WBlog"); // 腾讯微博
        mSocials.add("com.jiayuan"); // 世纪佳缘
        mSocials.add("com.sina.weibo"); // 新浪微博
        mSocials.add("com.lectek.android.ecp"); // 阅读
        mSocials.add("com.dianping.v1"); // 点评
        mSocials.add("com.yx");//yy
        mSocials.add("com.duowan.mobile"); // 欢聚时代
        mSocials.add("im.yixin");// 易信
        mSocials.add("com.zhihu.android"); // 知呼
        mSocials.add("com.xiaomi.channel");// 米聊
        mSocials.add("net.iaround");// 会遇
        mSocials.add("me.papa");// 啪啪
        mSocials.add("jp.naver.line.android");// Line
        mSocials.add("cn.tianya.light");// 天涯
        mSocials.add("com.changba");// 唱吧
        mSocials.add("com.em.mobile");// EM
        mSocials.add("com.alibaba.android.babylon");// 钉钉
        mSocials.add("com.baidu.tieba");// 百度贴吧
        mSocials.add("com.bilin.huijiao.activity"); // 比邻
        mSocials.add("cn.com.fetion");// 飞信
        mSocials.add("com.qzone");// QQ空间
        mSocials.add("com.renren.mobile.android");// 人人网

        mEmails = new HashSet<String>();
        mEmails.add("com.google.android.gm"); // gmail
        mEmails.add("com.tencent.androidqqmail");
        mEmails.add("com.sina.free.sm.pro");
        mEmails.add("cn.cj.pe");
        mEmails.add("com.yahoolitemail");
        mEmails.add("com.netease.mobimail");

        mNews = new HashSet<String>();
        mNews.add("com.baidu.news");
        mNews.add("com.tencent.news");
        mNews.add("com.sina.news");
        mNews.add("com.netease.nr");
        mNews.add("com.ifeng.news2");
        // 头条
        mNews.add("com.ss.android.article.news");
        // 人民日报
        mNews.add("com.peopleClients.views");
        // 搜狐
        mNews.add("com.sohu.newsclient");
        // 糗百
        mNews.add("qsbk.app");
        // 新浪体育
        mNews.add("cn.com.sina.sports");

        mIncomingCalls = new HashSet<String>();
		mIncomingCalls.add("com.android.incallui");
        mIncomingCalls.add("com.android.dialer");
	}

	// Category code: 4 social, 7 news, 6 email, 1 incoming call, 0 other
	public byte getCatecory(String pkgName) {

		// Checks run in the order social, news, email, incoming call. For example,
		// "com.google.android.gm" misses the social and news sets and matches email, so the result
		// is 6.
		if (isSocial(pkgName)) {
			return 4;
		} else if (isNews(pkgName)) {
			return 7;
		} else if (isEmail(pkgName)) {
			return 6;
		}
		if (isIncomingCall(pkgName)) {
			return 1;
		}

		// Any name not listed, including null, falls through to 0, because HashSet.contains(null)
		// returns false when no null was added.
		return 0;
	}

	public boolean isSocial(String pkgName) {
		return mSocials.contains(pkgName);
	}

	public boolean isEmail(String pkgName) {
		return mEmails.contains(pkgName);
	}

	public boolean isNews(String pkgName) {
		return mNews.contains(pkgName);
	}

	public boolean isIncomingCall(String pkgName) {
		return mIncomingCalls.contains(pkgName);
	}
}
