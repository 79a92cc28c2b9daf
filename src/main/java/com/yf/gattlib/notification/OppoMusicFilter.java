/*
 * Catches notifications from a fixed set of music-player packages. It pulls out their content and
 * rebroadcasts the track, artist and optional album as a metachanged intent inside the app. Every
 * matched notification then comes back as the shared empty FilterData, so it goes no further down
 * the chain. Notifications from any other package are returned unchanged.
 */
package com.yf.gattlib.notification;

import android.content.Intent;
import android.text.TextUtils;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.utils.MyLog;

import java.util.HashSet;
import java.util.Set;

public class OppoMusicFilter implements NotificationFilter{

    private static final String TAG = OppoMusicFilter.class.getSimpleName();
    private ContentExtratFilter mContentExtratFilter = new ContentExtratFilter();
    private Set<String> mMusicPackages = new HashSet<>();

    public OppoMusicFilter() {
        mMusicPackages.add("com.oppo.music");
        mMusicPackages.add("com.duomi.android.sony");
        mMusicPackages.add("com.duomi.android");
        mMusicPackages.add("cn.kuwo.player");
        mMusicPackages.add("com.spotify.music");
        mMusicPackages.add("com.android.bbkmusic");
        mMusicPackages.add("com.ting.mp3.android");
        mMusicPackages.add("com.ting.mp3.oemc.android");
        mMusicPackages.add("com.baidu.music.pad");
        mMusicPackages.add("com.kugou.android");
        mMusicPackages.add("com.lenovo.music");
        mMusicPackages.add("com.netease.cloudmusic");
    }

    // Music player notifications are turned into a meta-changed broadcast and not forwarded
    @Override
    public FilterData filter(FilterData filterData) {
        // A package outside the set passes through untouched. This includes a null package name,
        // since contains(null) is false.
        if (!mMusicPackages.contains(filterData.mSource.getPackageName())) {
            return filterData;
        }

        FilterData data = mContentExtratFilter.filter(filterData);
        MyLog.i(TAG + " filter data = " + data.mDestContent.title);
        if (!FilterData.isEmptyResult(data)) {
            Intent it = new Intent("com.yf.gattlib.oppo.music.metachanged");
            String artist = "";
            String album = "";
            String track = data.mDestContent.title;
            // Splits the message into lines. With two or more lines, the first is the album and
            // the second the artist, and any later lines are dropped. For example, "Album
            // A\nArtist B" gives album "Album A" and artist "Artist B". A single line such as
            // "Artist B" becomes the artist, and the album stays empty.
            String[] sp = data.mDestContent.message.split("\n");
            if (sp.length >= 2) {
                artist = sp[1];
                album = sp[0];
            } else {
                artist = sp[0];
            }
            it.putExtra("artist", artist);
            // The album extra is left out when it is empty, so receivers see no key rather than a
            // blank value.
            if (!TextUtils.isEmpty(album)) {
                it.putExtra("album", album);
            }
            it.putExtra("track", track);
            it.putExtra("origninal package", data.mSource.getPackageName());

            GattAppInstance.instance().getBroadcastProxy().sendBroadcastInPackage(it);
        }
        // The empty result is returned whether or not a broadcast was sent.
        return FilterData.sEmptyData;
    }
}
