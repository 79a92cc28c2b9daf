package com.ralrevio.common.log;

import android.util.Log;

/**
 * Logs through android.util.Log under a fixed tag. The parts of a message are joined with spaces,
 * e.g. log.e("create invalid type code", -3) logs "create invalid type code -3". A trailing
 * Throwable part is also handed to Log, so its stack trace is printed.
 */
public class Logger {

	private final String tag;
	private volatile String prefix;

	public Logger(String tag) {
		this.tag = tag;
	}

	/**
	 * Text put in front of every later message, e.g. the name of the current state. Null clears it.
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void d(Object... parts) {
		log(Log.DEBUG, parts);
	}

	public void e(Object... parts) {
		log(Log.ERROR, parts);
	}

	public void i(Object... parts) {
		log(Log.INFO, parts);
	}

	public void v(Object... parts) {
		log(Log.VERBOSE, parts);
	}

	public void w(Object... parts) {
		log(Log.WARN, parts);
	}

	/**
	 * Logs at debug level if ok, else at error level.
	 */
	public void de(boolean ok, Object... parts) {
		log(ok ? Log.DEBUG : Log.ERROR, parts);
	}

	/**
	 * Logs at info level if ok, else at error level.
	 */
	public void ie(boolean ok, Object... parts) {
		log(ok ? Log.INFO : Log.ERROR, parts);
	}

	private void log(int priority, Object... parts) {
		StringBuilder sb = new StringBuilder();
		String p = prefix;
		if (p != null) {
			sb.append(p).append(": ");
		}
		Throwable throwable = null;
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					sb.append(' ');
				}
				sb.append(parts[i]);
			}
			if (parts.length > 0 && parts[parts.length - 1] instanceof Throwable) {
				throwable = (Throwable) parts[parts.length - 1];
			}
		}
		String msg = sb.toString();
		if (throwable != null) {
			msg += '\n' + Log.getStackTraceString(throwable);
		}
		Log.println(priority, tag, msg);
	}
}
