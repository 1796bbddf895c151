package com.braneNix.callback;

/**
 * Told by ApkDownloader when the file is saved.
 */
public interface DownloadCallback {
	void onDownloadComplete(String filePath);
}
