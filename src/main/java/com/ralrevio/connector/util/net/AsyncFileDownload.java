package com.ralrevio.connector.util.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a URL into a file. The body goes to a ".part" file beside the target, which is renamed
 * to the target once complete. Progress is reported in whole percent when it changes.
 */
public class AsyncFileDownload extends AsyncDownload {

	public interface Observer {
		void onDownloadComplete(AsyncFileDownload fileDownload, File downloadedFile);

		void onDownloadFailed(AsyncFileDownload fileDownload, AsyncDownloadError error);

		void onDownloadProgressChanged(AsyncFileDownload fileDownload, int progressPercent);
	}

	private final File target;
	private final Observer observer;

	public AsyncFileDownload(String url, File target, Context context, Observer observer) {
		super(url);
		this.target = target;
		this.observer = observer;
	}

	@Override
	protected boolean onBody(InputStream in, long contentLength) throws IOException {
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		File part = new File(target.getPath() + ".part");
		long received = 0;
		int lastPercent = -1;
		try (OutputStream out = new FileOutputStream(part)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				if (isCancelled()) {
					return false;
				}
				out.write(buffer, 0, n);
				received += n;
				if (contentLength > 0) {
					final int percent = (int) (100 * received / contentLength);
					if (percent != lastPercent) {
						lastPercent = percent;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (!isCancelled()) {
									observer.onDownloadProgressChanged(AsyncFileDownload.this, percent);
								}
							}
						});
					}
				}
			}
		}
		return (target.delete() || !target.exists()) && part.renameTo(target);
	}

	@Override
	protected void onComplete() {
		observer.onDownloadComplete(this, target);
	}

	@Override
	protected void onFailed(AsyncDownloadError error) {
		observer.onDownloadFailed(this, error);
	}
}
