/*
 * Builds a MusicInfo from a MEDIA_BUTTON intent, taking artist from "artist", album from "track"
 * and track from "display", with UNKNOWN for any empty value and no package.
 */
package com.yf.gattlib.music;

import android.content.Intent;
import android.text.TextUtils;

import com.yf.gattlib.utils.MyLog;

public class DuomiExtractor implements MusicExtractor {

	@Override
	public boolean canExtract(Intent i) {
		return i.getAction().equals("android.intent.action.MEDIA_BUTTON");
	}

	@Override
	public MusicInfo extract(Intent intent) {
		 String action = intent.getAction();
         String cmd = intent.getStringExtra("command");
         String artists = intent.getStringExtra("artist");
 		String album = intent.getStringExtra("track");
 		String track = intent.getStringExtra("display");
 		if (TextUtils.isEmpty(artists)) {
			artists = UNKNOWN;
		}

		if (TextUtils.isEmpty(album)) {
			album = UNKNOWN;
		}

		if (TextUtils.isEmpty(track)) {
			track = UNKNOWN;
		}
		MusicInfo info = new MusicInfo(artists, album, track, null);
		// Logs the raw artist extra, so the log shows null or empty where the info holds UNKNOWN.
		MyLog.i("DuomiExtractor " + action + " / " + cmd + ", artist = " + intent.getStringExtra("artist"));
		return info;
	}
}
