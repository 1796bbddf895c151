/*
 * Runs on the main looper and turns the downloader's message 0 into three steps: open the package
 * installer on the saved file, report the download to reportUrl on a separate thread, and pass the
 * file's absolute path to the callback.
 */
package com.braneNix.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Message 0, when the file is saved: opens the installer for it, reports the download and tells
 * the caller's callback.
 */
final class DownloadHandler extends Handler {
	private final ApkDownloader downloader;

	DownloadHandler(ApkDownloader downloader) {
		// Bound to the main looper, so startActivity and the callback run on the UI thread
		// whichever thread sends message 0.
		super(Looper.getMainLooper());
		this.downloader = downloader;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0) {
			return;
		}
		File file = new File(downloader.savePath, downloader.fileName);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		downloader.context.startActivity(install);
		new Thread() {
			@Override
			public void run() {
				try {
					// reportId is URL-encoded, so an id such as "12 3" goes as "12+3"; a failed
					// report is only logged and doesn't stop the callback.
					HttpURLConnection conn = (HttpURLConnection) new URL(downloader.reportUrl + "?reportId="
							+ URLEncoder.encode(downloader.reportId, "UTF-8")).openConnection();
					conn.setConnectTimeout(5000);
					Log.d("download report", String.valueOf(conn.getResponseCode()));
					conn.disconnect();
				} catch (Exception e) {
					Log.e("download report", String.valueOf(e));
				}
			}
		}.start();
		downloader.callback.onDownloadComplete(file.getAbsolutePath());
	}
}
