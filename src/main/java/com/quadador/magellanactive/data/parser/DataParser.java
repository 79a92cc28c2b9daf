/*
 * Base for parsers that work on one file at a time and queue the others. A subclass sets
 * mCurParsingFilePath when it starts a file and calls queueFile while isParsing is true. After
 * each file it calls dequeueFile, which moves the oldest queued path into the current slot, and
 * clearParsing drops both. The queue and current-path helpers are synchronized on the parser,
 * while the notify helpers call the optional listener on whichever thread invokes them.
 */
package com.quadador.magellanactive.data.parser;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class DataParser {
	protected Context mContext = null;

	protected DataParserListener mListener = null;
	/**
	 * Paths waiting to be parsed, oldest first.
	 */
	private ArrayList<String> mPendingFiles = new ArrayList<String>();
	/**
	 * Non-null while a file is being parsed; isParsing tests only this field.
	 */
	protected String mCurParsingFilePath = null;


	public interface DataParserListener {
		void onStartParse();
		void onProcessParsing(float percentage);
		void onFinishParse();
		void onFailParse();
	}


	public DataParser(Context context) {
		mContext = context;
		// The assert runs only when assertions are enabled, so otherwise a null context is
		// accepted.
		assert(mContext != null);
	}

	public void setListener(DataParserListener listener) {
		mListener = listener;
	}


	abstract public void parseFile(String filepath);
	abstract public void stopParse();


	/**
	 * Prints the stack trace and returns null when the file cannot be opened, so callers must
	 * check for null.
	 */
	protected InputStream openFile(String filepath) {
		InputStream is = null;
		try {
			is = new FileInputStream(filepath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return is;
	}

	protected void closeFile(InputStream is) {
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected synchronized boolean isParsing() {
		return (mCurParsingFilePath != null);
	}

	protected synchronized void queueFile(String filepath) {
		mPendingFiles.add(filepath);
	}

	/**
	 * When the queue is empty, the current path becomes null, so isParsing turns false.
	 */
	protected synchronized void dequeueFile() {
		if (mPendingFiles.isEmpty()) {
			mCurParsingFilePath = null;
		}
		else {
			mCurParsingFilePath = mPendingFiles.get(0);
			mPendingFiles.remove(0);
		}
	}

	protected synchronized void clearParsing() {
		mCurParsingFilePath = null;
		mPendingFiles.clear();
	}

	protected void notifyParseStart() {
		if (mListener != null) {
			mListener.onStartParse();
		}
	}

	protected void notifyDoingParse(float percentage) {
		if (mListener != null) {
			mListener.onProcessParsing(percentage);
		}
	}

	protected void notifyParseFinish() {
		if (mListener != null) {
			mListener.onFinishParse();
		}
	}

	protected void notifyParseFailure() {
		if (mListener != null) {
			mListener.onFailParse();
		}
	}
}
