/*
 * On the dialog's yes, names the file after the URL's last path segment and starts an
 * ApkDownloader for it with the ad server's report path and the ad's id; on completion it only
 * logs the saved path.
 */
package com.jallatix.android.ads;

import android.content.DialogInterface;

import com.braneNix.callback.DownloadCallback;
import com.braneNix.download.ApkDownloader;
import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.net.RequesetHelper;

/**
 * The "download this app?" dialog's yes: downloads the ad's .apk, reported to the ad server.
 */
final class DownloadConfirmListener implements DialogInterface.OnClickListener, DownloadCallback {
	private final JallaTixViewAdapter adapter;
	private final String url;

	DownloadConfirmListener(JallaTixViewAdapter adapter, String url) {
		this.adapter = adapter;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		new ApkDownloader(adapter.view.getContext(), url, "", fileName, url,
				RequesetHelper.SERVER_URL + "report", String.valueOf(adapter.getAdID()), this);
	}

	@Override
	public void onDownloadComplete(String filePath) {
		JallaTixUtility.DebugLog("download complete", filePath);
	}
}
