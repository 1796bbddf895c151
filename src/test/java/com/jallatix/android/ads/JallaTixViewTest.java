/*
 * Runs JallaTixView against a local server at the ad host that serves an ad's JSON, its banner and
 * its logo. What the view asks for and reports is checked through the recorded request paths. The
 * tests cover showing and confirming an ad, how each click action maps to an intent or a download
 * dialog, the interval limits, and when requests may run. They also check that tracked events stay
 * in the view's SQLite store until the server accepts them. tearDown stops the view's requests
 * before the server, so no polling outlasts the test.
 */
package com.jallatix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jallatix.android.ads.msg.ResponseAdMsg;
import com.jallatix.android.ads.msg.SYSTEM_EVENT_ENUM;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaronia.app.qiushibaike.TestServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JallaTixViewTest {
	private TestServer server;
	private Activity activity;
	private JallaTixView view;

	/**
	 * Builds the server's ad answer. checkCode is "c" plus the id, so a confirm can be matched to
	 * its ad (ad 1 gives c1). clickHTML carries the click target.
	 */
	static String ad(int adID, int actionType, String clickUrl) throws Exception {
		return new JSONObject().put("statusID", 1).put("adID", adID).put("actionType", actionType)
				.put("clickHTML", clickUrl).put("checkCode", "c" + adID).put("trackTimeType", 1)
				.put("defaultHTML", "http://ads.jallatix.com/ads/banner.png")
				.put("logoURL", "http://ads.jallatix.com/ads/logo" + adID + ".png").toString();
	}

	@Before
	public void setUp() throws Exception {
		TestServer.connectNetwork();
		// The image files are read by paths relative to the working directory, so the test must
		// run from the project root.
		server = new TestServer("ads.jallatix.com").page("/ad", ad(1, 1, "http://example.org/").getBytes())
				.page("/ads/banner.png", Files.readAllBytes(Paths.get("stubs/ads/banner1.png")))
				.page("/ads/logo1.png", Files.readAllBytes(Paths.get("stubs/ads/logo.png")));
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		// view stays null in a test that never reached newView, since JUnit makes a new instance
		// for each test.
		if (view != null) {
			view.stopRequest();
		}
		server.stop();
	}

	private JallaTixView newView() {
		// Each call replaces the view on screen; the field keeps only the latest, which is the one
		// tearDown stops.
		view = new JallaTixView(activity, "pub");
		activity.setContentView(view);
		return view;
	}

	@Test
	public void anAdShowsItsBannerWithTheLogoAndIsConfirmed() throws Exception {
		newView();
		assertNotNull(server.await("/ad?publisherID=pub&adID=0&size=Size_480X40"));
		assertNotNull(server.await("/confirm?event=SHOW&adID=1&checkCode=c1"));
		// Lets the main thread apply the downloaded images before their sizes are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(480, view.bannerView.getDrawable().getIntrinsicWidth());
		assertEquals(40, view.logoView.getDrawable().getIntrinsicWidth());
		assertNotNull(server.await("/trackTime?timeType=3"));
	}

	/** Clicks the banner on an ad of the given action and returns the intent it started. */
	private Intent click(int adID, int actionType, String clickUrl) throws Exception {
		// Feeds an ad straight to the adapter instead of going through the server, so the click
		// acts on exactly this ad.
		view.adapter.handleResponse(new ResponseAdMsg(new JSONObject(ad(adID, actionType, clickUrl))));
		view.bannerView.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachActionOfAClickStartsItsIntentOrDialogAndIsConfirmed() throws Exception {
		newView();
		assertNotNull(server.await("/confirm?event=SHOW&adID=1"));
		// Stops automatic requests so that a refresh cannot replace the ads that click feeds in.
		view.stopRequest();
		Intent open = click(11, 1, "http://example.org/page");
		assertEquals(Intent.ACTION_VIEW + " http://example.org/page", open.getAction() + " " + open.getData());
		assertNotNull(server.await("/confirm?event=CLICK&adID=11"));
		assertNull("a second click within 5 s is ignored", click(11, 1, "http://example.org/page"));
		Intent dial = click(12, 1, "tel://10086");
		assertEquals("android.intent.action.DIAL tel:10086", dial.getAction() + " " + dial.getData());
		dial = click(13, 3, "tel://10010");
		assertEquals("android.intent.action.DIAL tel:10010", dial.getAction() + " " + dial.getData());
		assertEquals("http://hotel.example.org/", click(16, 1, "http://hotel.example.org/").getDataString());
		assertEquals(Intent.ACTION_VIEW, click(17, 2, "http://hotel.example.org/").getAction());
		// Under action 3 a web link starts nothing.
		assertNull("a web link is no number to dial", click(18, 3, "http://hotel.example.org/"));
		assertEquals("http://example.org/x", click(14, 2, "http://example.org/x").getDataString());
		// Under action 2 a link ending in .apk starts no intent. It opens a dialog titled with the
		// file name instead, and the click is still confirmed.
		assertNull(click(15, 2, "http://example.org/game.apk"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("game.apk", shadowOf(dialog).getTitle().toString());
		assertNotNull(server.await("/confirm?event=CLICK&adID=15"));
		// The dialog is gone only once the main looper has run.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void requestsFollowTheIntervalRangeAndTheStopAndVisibilityRules() throws Exception {
		newView();
		assertNotNull(server.await("/confirm?event=SHOW"));
		// Intervals from 10000 to 60000 ms inclusive are accepted. Setting the value already in
		// force returns false, as the second 10000 shows.
		assertFalse(view.setInterval(9999));
		assertTrue(view.setInterval(10000));
		assertFalse(view.setInterval(10000));
		assertTrue(view.setInterval(60000));
		assertFalse(view.setInterval(60001));
		assertEquals(60000, view.getInterval());
		// Size_NA is refused, and the size stays 480×40.
		view.setViewSize(AdOfSize.Size_NA);
		assertEquals(AdOfSize.Size_480X40, view.getViewSize());
		view.stopRequest();
		server.requests.clear();
		// Runs the refresh task by hand. While stopped it sends no ad request and after resume it
		// sends one, so exactly one is counted.
		new RefreshTask(view.adapter).run();
		view.resumeRequest();
		new RefreshTask(view.adapter).run();
		assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/ad?publisherID=pub&")).count());
		// Losing window focus or going GONE forbids ad requests; becoming VISIBLE allows them
		// again.
		view.dispatchWindowFocusChanged(false);
		assertFalse(view.adapter.isCanReqAD());
		view.onWindowVisibilityChanged(View.VISIBLE);
		assertTrue(view.adapter.isCanReqAD());
		view.onWindowVisibilityChanged(View.GONE);
		assertFalse(view.adapter.isCanReqAD());
	}

	private int storedRecords() throws InterruptedException {
		// Gives the view's background work 1.5 s to store or delete records before the database is
		// read.
		Thread.sleep(1500);
		return new JallaTixSqliteManager(activity).GetAllRecord().size();
	}

	@Test
	public void aTrackedEventIsStoredSentAndDeletedOnceTheServerTakesIt() throws Exception {
		newView().stopRequest();
		view.trackCustomerEvent("like", "post 7");
		// The query carries the event name and object, with the space in "post 7" form-encoded as
		// +.
		assertNotNull(server.await("/track?publisherID=pub&systemEvent=6&eventID=like&eventObject=post+7"));
		assertEquals(0, storedRecords());
		assertTrue(view.records.isEmpty());
	}

	@Test
	public void aRefusedEventStaysAndTheNextViewSendsIt() throws Exception {
		// /track is not one of the served pages, so it gets this status and no body, which the
		// view treats as a refusal.
		server.status = 500;
		newView().stopRequest();
		view.trackSystemEvent(SYSTEM_EVENT_ENUM.AppLaunchingEvent, "main");
		assertNotNull(server.await("/track?publisherID=pub&systemEvent=0&eventID=in"));
		assertEquals(1, storedRecords());
		server.status = 200;
		server.requests.clear();
		// A new view sends the stored record again. Once the server answers 200, the record is
		// deleted.
		newView().stopRequest();
		assertNotNull(server.await("/track?publisherID=pub&systemEvent=0&eventID=in"));
		assertEquals(0, storedRecords());
	}
}
