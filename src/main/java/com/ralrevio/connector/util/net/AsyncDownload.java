package com.ralrevio.connector.util.net;

import android.os.Handler;
import android.os.Looper;

import com.ralrevio.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP GET run on its own thread. Subclasses consume the body; results are reported on the main
 * looper.
 */
public abstract class AsyncDownload {

	private static final Logger log = new Logger("AsyncDownload");

	public enum AsyncDownloadError {
		/** No connection, or it broke off. */
		CONNECTION_ERROR,
		/** The server answered with an error status, or the body could not be stored. */
		SERVER_ERROR
	}

	public enum BeginResult {
		SUCCESS,
		ALREADY_STARTED;

		public boolean success() {
			return this == SUCCESS;
		}
	}

	private final String url;
	protected final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Thread thread;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	protected AsyncDownload(String url) {
		this.url = url;
	}

	public synchronized BeginResult begin() {
		if (thread != null) {
			return BeginResult.ALREADY_STARTED;
		}
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, "AsyncDownload");
		thread.start();
		return BeginResult.SUCCESS;
	}

	/**
	 * Stops the transfer; no further callback is made.
	 */
	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	protected boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Reads the body; contentLength is -1 if unknown. Returns false if the body cannot be stored.
	 */
	protected abstract boolean onBody(InputStream in, long contentLength) throws IOException;

	protected abstract void onComplete();

	protected abstract void onFailed(AsyncDownloadError error);

	private void download() {
		AsyncDownloadError error = null;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			connection = c;
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			int status = c.getResponseCode();
			if (status / 100 != 2) {
				log.e("download", url, "HTTP", status);
				error = AsyncDownloadError.SERVER_ERROR;
			} else {
				try (InputStream in = c.getInputStream()) {
					if (!onBody(in, c.getContentLengthLong())) {
						error = AsyncDownloadError.SERVER_ERROR;
					}
				}
			}
			c.disconnect();
		} catch (IOException | RuntimeException e) {
			log.e("download", url, e);
			error = AsyncDownloadError.CONNECTION_ERROR;
		}
		if (cancelled) {
			return;
		}
		final AsyncDownloadError result = error;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				if (result == null) {
					onComplete();
				} else {
					onFailed(result);
				}
			}
		});
	}
}
