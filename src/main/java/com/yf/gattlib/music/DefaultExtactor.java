/*
 * Reads artist, album, track and a package extra from any intent, replacing each empty text field
 * with UNKNOWN; canExtract accepts every intent.
 */
package com.yf.gattlib.music;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.utils.MyLog;

public class DefaultExtactor implements MusicExtractor{

	@Override
	public boolean canExtract(Intent i) {
		return true;
	}

	@Override
	public MusicInfo extract(Intent i) {
		Log.d("mIntentReceiver.onReceive ", i.getAction());
		MyLog.i("DefaultExtactor intent.getAction = " + i.getAction());
		String artists = i.getStringExtra("artist");
		String album = i.getStringExtra("album");
		String track = i.getStringExtra("track");
		String pkg = i.getStringExtra("origninal package");
		// Empty covers both a missing extra (null) and an empty string; the package value is
		// passed on as read, so it may be null.
		if (TextUtils.isEmpty(artists)) {
			artists = UNKNOWN;
		}

		if (TextUtils.isEmpty(album)) {
			album = UNKNOWN;
		}

		if (TextUtils.isEmpty(track)) {
			track = UNKNOWN;
		}
		MusicInfo info = new MusicInfo(artists, album, track, pkg);
		return info;
	}

}
