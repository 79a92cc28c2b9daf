/*
 * Dispatches an intent to the first registered extractor that accepts it, and persists or restores
 * the last known track through LastMusic2 by copying fields between MusicInfo and that record.
 */
package com.yf.gattlib.music;

import android.content.Intent;

import com.yf.gattlib.db.LastMusic2;

import java.util.ArrayList;
import java.util.List;

public class MusicExtractorProxy implements MusicExtractor {
	private List<MusicExtractor> mExtractors = new ArrayList<MusicExtractor>();
	/**
	 * List order is the matching order, so an intent accepted by several extractors goes to the
	 * earliest one.
	 */
	public MusicExtractorProxy() {
		mExtractors.add(new KugouExtractor());
		mExtractors.add(new KuwoExtractor());
		mExtractors.add(new DefaultExtactor());
		mExtractors.add(new DuomiExtractor());
	}
	
	public MusicInfo getLastMusic() {
		LastMusic2 info =  LastMusic2.obtainLastMusic();
		// Fields are copied into a fresh MusicInfo, so callers changing the result do not alter
		// the record.
		MusicInfo ret = new MusicInfo(info.artists, info.album, info.track, info.pkg);
		return ret;
	}
	
	public void saveLastMusic(MusicInfo info) {
		LastMusic2 info2 = LastMusic2.obtainLastMusic();
		info2.album = info.mAlbum;
		info2.artists = info.mArtist;
		info2.track = info.mTrack;
		info2.pkg = info.mPkg;
		info2.save();
	}
	@Override
	public boolean canExtract(Intent i) {
		return true;
	}

	@Override
	public MusicInfo extract(Intent i) {
        for (MusicExtractor extractor : mExtractors) {
        	if (extractor.canExtract(i)) {
        		return extractor.extract(i);
        	}
        }
        MusicInfo info = getLastMusic();
		return info;
	}

}
