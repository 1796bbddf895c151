package com.braneNix.download;

class DownloadThread extends Thread {
	final ApkDownloader task;

	DownloadThread(ApkDownloader task) {
		this.task = task;
	}

	@Override
	public void run() {

		/*
		 * execute task
		 */
		if (this.task.status == DownloadStatus.SdcardError)
			if (task.fallbackEnabled)
				task.downloadFile(false);
			else
				;// nothing
		else
			task.downloadFile(true);

		/*
		 * download finish
		 */
		ApkDownloader.isDownloading = false;
	}
}
