package com.braneNix.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.braneNix.callback.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class ApkDownloader {
	private String url;
	private NotificationManager notificationManager;
	private Notification notification;
	private int icon;
	private int progressInterval = 50;
	private String networkErrorMessageZh = "请确定设备成功联接网络";
	private String networkErrorMessage = "Please make sure you are connected to internet, update failed";
	
	Context context;
	String savePath, fileName;
	boolean success = true;

	boolean fallbackEnabled = true;
	DownloadStatus status = DownloadStatus.None;
    public static boolean isDownloading = false;
	private Handler handler = new DownloadHandler(this);
    String reportUrl,reportId;
    DownloadCallback callback;

	public ApkDownloader(Context context, String url, String appName, String title, String text,String reportUrl,String reportId,DownloadCallback callback) {
		if(isDownloading)
			Toast.makeText(context, "还有下载未完成,请稍候再试", 2000).show();
		else {
            this.reportUrl = reportUrl;
            this.reportId = reportId;
            this.callback = callback;
            this.isDownloading = true;
			try {
				setupDownload(context, url, appName, appName + title,text);
			} catch (Exception e) {
				Log.e("initialization error", e.getMessage());
				this.success = false;
			}
			Toast.makeText(context, "开始下载应用 ："+title, 2000).show();
			this.start2();
		}
	}

	private void setupDownload(Context context, String url, String appName,
			String title,String text) {
        this.context = context;
        ResourceUtil.context = context;
		checkEnvironment();
		if(this.status == DownloadStatus.EnviromentError)
			this.success = false;
		else {
            File file = Environment.getExternalStorageDirectory();
            savePath = file.getParent()+"/"+file.getName()+"/download";
            this.url = url;
            this.icon = android.R.drawable.stat_sys_download;
            notification = new Notification(icon,title,1);
            notification.flags |=  Notification.FLAG_ONGOING_EVENT;
            RemoteViews views = new RemoteViews(this.context.getPackageName(),ResourceUtil.getLayout("uyun_download_notification"));
            views.setProgressBar(ResourceUtil.getId("uyun_progress_bar"), 100, 0, false);
            views.setTextViewText(ResourceUtil.getId("uyun_progress_text"), "0%");
            views.setTextViewText(ResourceUtil.getId("uyun_title"),title);
            views.setTextViewText(ResourceUtil.getId("uyun_description"), text);
            views.setImageViewResource(ResourceUtil.getId("uyun_appIcon"),icon);
            notification.contentView = views;
            Intent it = new Intent();
            it.setClassName(this.context.getPackageName(), this.context
                    .getClass().getName());
            PendingIntent pi = PendingIntent.getActivity(this.context, 0, it,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pi;
            notificationManager = (NotificationManager) this.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
	}

	void downloadFile(boolean isSDcard) {

		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.setConnectTimeout(5000);
			connection.connect();
			InputStream inStream = connection.getInputStream();

			notificationManager.notify(0, notification);

			byte[] buffer = new byte[4096];
			int readsize = 0;
			int percent = 0;
			int progressCount = 0;
			int loopCount = 0;
			int count = connection.getContentLength();

			this.fileName = String.valueOf(System.currentTimeMillis())+".apk";
			FileOutputStream fileout = null;
			if (isSDcard){
				fileout = new FileOutputStream(new File(savePath, this.fileName));
            }else {
                savePath = this.context.getFilesDir().getAbsolutePath();
				fileout = context.openFileOutput(this.fileName, Context.MODE_WORLD_READABLE);
			}

			while ((readsize = inStream.read(buffer)) > 0) {
				fileout.write(buffer, 0, readsize);
				progressCount += readsize;

				// refresh the progress only every progressInterval reads
				if (loopCount++ % this.progressInterval == 0) {
					if (!this.isNetworkAvailable()) {
						this.success = false;
						break;
					}
					percent = count > 0 ? (int) (progressCount * 100.0f / count) : 0;
					notification.contentView.setProgressBar(ResourceUtil.getId("uyun_progress_bar"), 100, percent, false);
					notification.contentView.setTextViewText(ResourceUtil.getId("uyun_progress_text"), String.valueOf(percent)+"%");
					notificationManager.notify(0, notification);
				}

			}
			inStream.close();
			fileout.close();
			if (!this.success)
				this.cancelNotification();
			else {
				this.cancelNotification();
				handler.sendEmptyMessage(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			this.success = false;
			this.cancelNotification();
		}
	}

	private void cancelNotification() {
		this.notificationManager.cancel(0);
		this.notification = null;
	}

	private void ensureDirectory(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private void checkEnvironment() {

		if (!isNetworkAvailable()) {
            Toast.makeText(context, this.getErrorMessage(), 3).show();
			this.status = DownloadStatus.EnviromentError;
		} else if (!isSdcardMounted()) {
			this.status = DownloadStatus.SdcardError;
		} else
			this.status = DownloadStatus.None;
	}

	private boolean isNetworkAvailable() {
		boolean isOk = true;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
			isOk = ni != null ? ni.isConnectedOrConnecting() : false;
		} catch (Exception e) {
		}
		return isOk;
	}

	private boolean isSdcardMounted() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	private String getErrorMessage() {
		String language = this.context.getResources().getConfiguration().locale
				.toString();
		String errorMessage = language.equals(Locale.CHINA.toString()) ? this.networkErrorMessageZh
				: this.networkErrorMessage;
		return errorMessage;
	}

	public void setIcon(int icon) {
		this.icon = icon;
		this.notification.icon = icon;
		this.notification.contentView.setImageViewResource(ResourceUtil.getId("uyun_appIcon"),  icon);
	}

	public void setTitle(String title) {
		this.notification.contentView.setTextViewText(ResourceUtil.getId("uyun_title"), title);
	}

	public void setFallbackEnabled(boolean enable) {
		this.fallbackEnabled = enable;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void start2() {
		if (success) {
			ensureDirectory(savePath);
			new DownloadThread(this).start();
		} else
			isDownloading = false;
	}

	public void setSavePath(String path) {
		this.savePath = path;
	}
}
