/*
 * Drives ApkDownloader against a local server at the ad host, which serves a 300000-byte file and
 * records requests. One test waits out a download and checks the install intent, the saved file,
 * the callback path and the report. It does this first with no external storage, then with it
 * mounted. The other test checks that having no network, or a download already running, stops at a
 * toast and sends no request.
 */
package com.braneNix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaronia.app.qiushibaike.TestServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private TestServer server;
	private String calledBack;

	@Before
	public void setUp() throws Exception {
		// Each test starts with a connected Wi-Fi network; the second test removes it itself.
		TestServer.connectNetwork();
		server = new TestServer("ads.jallatix.com").page("/files/game.apk", new byte[300000]);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void download() {
		new ApkDownloader(app, "http://ads.jallatix.com/files/game.apk", "", "game.apk", "text",
				"http://ads.jallatix.com/report", "7", path -> calledBack = path);
	}

	/** Downloads the file and returns the one that the installer was opened for. */
	private File downloadAndInstall() throws Exception {
		download();
		// Polls the static isDownloading flag for at most 5 s (100 × 50 ms). It then runs the main
		// looper's queued work so that what the download posted there takes effect.
		for (int i = 0; i < 100 && ApkDownloader.isDownloading; i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertEquals(300000, file.length());
		// The callback given to the constructor must get the same path the installer was opened
		// with.
		assertEquals(file.getPath(), calledBack);
		assertNotNull(server.await("/report?reportId=7"));
		return file;
	}

	@Test
	public void aDownloadIsSavedOnTheCardOrElseInTheAppsFilesAndInstalledAndReported() throws Exception {
		assertEquals(app.getFilesDir(), downloadAndInstall().getParentFile());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download"),
				downloadAndInstall().getParentFile());
	}

	@Test
	public void noNetworkOrARunningDownloadStopsWithAMessage() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		download();
		assertTrue(ShadowToast.showedToast("Please make sure you are connected to internet, update failed"));
		assertFalse(ApkDownloader.isDownloading);
		// Setting the static flag by hand makes the downloader see a download under way. It is
		// reset afterwards because the flag outlives the test.
		ApkDownloader.isDownloading = true;
		download();
		assertEquals("还有下载未完成,请稍候再试", ShadowToast.getTextOfLatestToast());
		ApkDownloader.isDownloading = false;
		// Gives any download thread time to reach the server before checking that none did.
		Thread.sleep(300);
		assertTrue(server.requests.isEmpty());
	}
}
