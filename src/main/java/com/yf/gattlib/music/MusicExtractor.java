/*
 * Pairing of a match test and a parser for player broadcasts.
 */
package com.yf.gattlib.music;

import android.content.Intent;

public interface MusicExtractor {
	public static final String UNKNOWN = "Unknown";
	boolean canExtract(Intent i);
	MusicInfo extract(Intent i);
}
