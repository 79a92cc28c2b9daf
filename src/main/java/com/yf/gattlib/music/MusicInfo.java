/*
 * Mutable holder of track metadata whose equality is defined by its bracketed text form.
 */
package com.yf.gattlib.music;

public final class MusicInfo {
	public String mArtist;
	public String mAlbum;
	public String mTrack;
	public String mPkg;

	public MusicInfo(String artist, String album, String track, String pkg) {
		this.mArtist = artist;
		this.mAlbum = album;
		this.mTrack = track;
		this.mPkg = pkg;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (null == o || !(o instanceof MusicInfo)) {
			return false;
		}

		// Two infos are equal when their toString outputs match, e.g. track "A", artist "B", album
		// "C", package null gives "[A, B,C,null]" for both.
		return this.toString().equals(o.toString());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(mTrack).append(", ").append(mArtist).append(",").append(mAlbum).append(",").append(this.mPkg).append("]");
		return sb.toString();
	}
}
