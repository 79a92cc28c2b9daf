/*
 * Accepts only the action named in canExtract and maps artist from "artist", album from "track"
 * and track from "display", each defaulting to UNKNOWN when null or empty.
 */
package com.yf.gattlib.music;

import android.content.Intent;
import android.text.TextUtils;

import com.yf.gattlib.utils.MyLog;

public class KugouExtractor implements MusicExtractor{

	@Override
	public boolean canExtract(Intent i) {
		return i.getAction().equals("com.kugou.android.music.playstatechanged");
	}

	@Override
	public MusicInfo extract(Intent intent) {
		 String action = intent.getAction();
         String cmd = intent.getStringExtra("command");
         MyLog.i("KugouExtractor " + action + " / " + cmd + ", artist = " + intent.getStringExtra("artist"));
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
		// The package is left null, so MusicInfo equality and the saved last track carry no
		// package for this source.
		MusicInfo info = new MusicInfo(artists, album, track, null);
		return info;
	}

}
