/*
 * Shows a banner ad with a logo in its corner and records usage events for tracking. The
 * constructor builds the two image views and creates the adapter. It starts a request thread and a
 * tracking thread, fills one shared tracking message with device details and reads stored records
 * from the sqlite manager. Window visibility and focus changes switch the adapter's permission to
 * request ads on and off. refreshBanner downloads and decodes the banner and logo, then posts a
 * message to the UI handler to show them. The tracking calls fill the shared message and hand its
 * string form to the tracking thread's handler, which also receives record-delete requests.
 */
package com.jallatix.android.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.RequestTrackingMsg;
import com.jallatix.android.ads.msg.RequestTrackingTimeMsg;
import com.jallatix.android.ads.msg.SYSTEM_EVENT_ENUM;
import com.jallatix.android.ads.net.RequesetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JallaTixView extends RelativeLayout implements
		IJallaTixView {

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view.
	 */
	Handler mainHandler = new Handler();
	Bitmap bannerBitmap;
	Bitmap logoBitmap;
	ImageView bannerView;
	ImageView logoView;
	/**
	 * Holds the bitmap that refreshBanner replaced, so the old image stays referenced after a new
	 * banner is decoded.
	 */
	Bitmap previousBanner;
	private Bitmap previousLogo;
	private String publisherID = "";
	private boolean testing = false;
	private String keyWord;

	JallaTixViewAdapter adapter;
	private AdOfSize viewSize = AdOfSize.Size_480X40;
	private RequesetHelper requestHelper = new RequesetHelper();
	private boolean userStopped = false;
	/**
	 * Filled once in the constructor from the sqlite manager; the copy-on-write list lets one
	 * thread iterate it while another changes it.
	 */
	CopyOnWriteArrayList<Pair<Integer, String>> records = null;
	/**
	 * Field initializers run after super(context), so getContext() already returns the context
	 * passed to the constructor.
	 */
	JallaTixSqliteManager sqliteManager = new JallaTixSqliteManager(getContext());
	/**
	 * One instance is reused by every tracking call, so fields set once in collectDeviceInfo, such
	 * as model and screen size, carry into every later message.
	 */
	private RequestTrackingMsg trackingMsg = new RequestTrackingMsg();
	RequestTrackingTimeMsg viewTimeMsg = new RequestTrackingTimeMsg();
	private RequestTrackingTimeMsg bannerTimeMsg = new RequestTrackingTimeMsg();
	/**
	 * Maps an event's object string to its start time; a later put for the same object overwrites
	 * the earlier start.
	 */
	private HashMap<String, Time> eventStartTimes=new HashMap<String, Time>();
	private boolean hasStarted = false;
	private Handler uiHandler = new LogoHandler(this);
	private TrackingThread trackingThread=null;
	/**
	 * Milliseconds between requests: 15000 is 15 seconds, and setInterval only accepts 10000 to
	 * 60000.
	 */
	private int requestInterval = 15000;
	private final int retryLimit = 10;
	/**
	 * Built during field initialization but started only in the constructor, after the adapter is
	 * assigned.
	 */
	Thread requestThread = new Thread(new RequestRunnable(this));
	public static File logoImageFile = null;

	public JallaTixView(Context context, String publisherID) {
		super(context);
		this.publisherID = publisherID;
		initLayout();
		adapter=new JallaTixViewAdapter(this);
		requestThread.start();
		collectDeviceInfo();
		// The view's start time is taken in a fixed zone, not the device's own zone.
		Time timeToCheckTime = new Time("Asia/Chongqing");
		timeToCheckTime.setToNow();
		viewTimeMsg.setStartTime(timeToCheckTime);
		records = sqliteManager.GetAllRecord();
		// The tracking thread starts last, after records are loaded; setDeleteIndex and the
		// tracking calls post to its handler.
		trackingThread=new TrackingThread(this);
		trackingThread.start();
	}

	/**
	 * Fills the shared tracking message once with model, OS release, publisher ID, device ID,
	 * operator name, screen size, language and app version. If the package lookup fails, the
	 * version is left unset and the failure is only logged.
	 */
	private void collectDeviceInfo() {
		TelephonyManager tm = (TelephonyManager) getContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		trackingMsg.setmodelType(Build.MODEL);
		String szImei = tm.getDeviceId();
		String systemVersion = Build.VERSION.RELEASE;
		trackingMsg.setsystemVersion(systemVersion);
		trackingMsg.setPublisherID(this.publisherID);
		trackingMsg.setmachineUniqueID(szImei);
		String nwn = tm.getNetworkOperatorName();
		trackingMsg.setNetworkService(nwn);
		Display d = ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		int w = d.getWidth();
		int h = d.getHeight();
		// report the larger dimension first
		if (w < h) {
			int temp = w;
			w = h;
			h = temp;
		}
		// Example: a portrait display 480 wide and 800 tall is swapped above and reported as
		// "800x480".
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toString(w)).append("x").append(Integer.toString(h));
		String screenDisplay = sb.toString();
		trackingMsg.setScreenDisplay(screenDisplay);

		Locale l = getContext().getResources().getConfiguration().locale;
		// The display name is written in the default locale, for example "English (United
		// States)".
		String lgg = l.getDisplayName();
		trackingMsg.setSystemLanguage(lgg);

		PackageInfo pi;
		try {
			pi = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0);
			
			trackingMsg.setCurrVersion(pi.versionName);
			JallaTixUtility.DebugLog("versioncode", pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			JallaTixUtility.DebugLog("has exception with",
					"can't get the version of the application");
		}
	}

	/**
	 * VISIBLE resumes requests, and INVISIBLE or GONE stops them; any other value changes nothing.
	 */
	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			resumeRequest();
		} else if (visibility == View.INVISIBLE) {
			stopRequest();
		} else if (visibility == View.GONE) {
			stopRequest();
		}

	}

	@Override
	public final int getInterval() {
		return this.requestInterval;
	}

	@Override
	public final String getKeyWord() {
		return this.keyWord;
	}

	/**
	 * Returns the active network's type name, such as "WIFI" or "MOBILE". It returns null when
	 * there is no active network or when any exception is thrown. The tracking calls read null as
	 * offline.
	 */
	@Override
	public final String getNetWorkName() {
		String name = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni[] = cm.getAllNetworkInfo();
			NetworkInfo ai = cm.getActiveNetworkInfo();
			if (ai != null) {
				name = ai.getTypeName();

			}
		} catch (Exception e) {

		}
		return name;

	}

	@Override
	public final String getPublisherID() {
		return this.publisherID;
	}

	@Override
	public final AdOfSize getViewSize() {
		return this.viewSize;
	}

	@Override
	public final boolean isTesting() {
		return this.testing;
	}

	/**
	 * Synchronized like setUserStopped, so the flag is read consistently across the request and UI
	 * threads.
	 */
	public final synchronized boolean isUserStopped() {
		return this.userStopped;
	}

	/**
	 * Order: fetch the banner bytes, take the start time, keep the old bitmap, decode, fetch the
	 * logo, then post message 3 with jumpUrl to the UI handler. If the fetch throws, bannerBitmap
	 * is left unchanged. All exceptions are swallowed, so a failure posts nothing and sends no
	 * timing.
	 */
	public void refreshBanner(String source, int viewID, String jumpUrl) {
		byte[] bytes;
		try {
			bannerTimeMsg.setTimeType(3);
			bytes = requestHelper.getResourceStream(source);
			Time timeToCheckTime = new Time("Asia/Chongqing");
			timeToCheckTime.setToNow();
			// The start time is taken after the banner download, so the timed span covers
			// decoding, the logo fetch and the posting.
			bannerTimeMsg.setStartTime(timeToCheckTime);
			previousBanner = bannerBitmap;
			bannerBitmap = BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length);
			// jumpUrl serves both as the logo download address and as the message payload.
			this.downloadLogo(jumpUrl);

			Message msg = uiHandler.obtainMessage();
			msg.what = 3;
			msg.obj = jumpUrl;
			this.uiHandler.sendMessage(msg);
			Time endTime = new Time("Asia/Chongqing");
			endTime.setToNow();
			bannerTimeMsg.setEndTime(endTime);
			// The timing is forwarded only when the adapter's track-time type equals 1.
			bannerTimeMsg.calulateStaytime();
			if (adapter.getTrackTimeType() == 1) {
				adapter.sendTrakMsg(bannerTimeMsg.toString());
			}
		} catch (MalformedURLException e) {

		} catch (Exception e) {

		}

	}

	/**
	 * The cache file is named by the text after the last '/', so "a/b/logo.png" maps to "logo.png"
	 * in the cache directory. A zero-length file is deleted and treated as missing. If decodeFile
	 * returns null, the toString call throws, which is caught and gives false.
	 */
	public boolean getLogoFile(String logoUrl) {
		if (logoUrl != null) {
			File logoCacheDir = getContext().getCacheDir();
			String name = logoUrl.substring(logoUrl.lastIndexOf("/") + 1);
			File logoCache = new File(logoCacheDir, name);
			if (logoCache.exists()) {
				if (logoCache.length() == 0) {
					logoCache.delete();
					return false;
				}
				String logoCurrImage = logoCache.getAbsolutePath();
				try {
					logoBitmap = BitmapFactory.decodeFile(logoCurrImage);
					JallaTixUtility.DebugLog("logoCurrImage",
							logoBitmap.toString());
					return true;
				} catch (Exception e) {
					JallaTixUtility.DebugLog("Exception", e.toString());
					return false;
				}
			} else
				return false;
		}
		return false;
	}

	/**
	 * The path is resolved inside the cache directory. If the file is absent, whatever logoBitmap
	 * already held is returned.
	 */
	public Bitmap getLogoImage(String logoImgPath) {
		Bitmap returnLogoBitmap=null;
		try {
			JallaTixUtility.DebugLog("logoImgPath", logoImgPath);
			File logoCacheDir = getContext().getCacheDir();
			File logoCache = new File(logoCacheDir, logoImgPath);
			String logoCurrImage = logoCache.getAbsolutePath();
			if (logoCache.exists()) {
				logoBitmap = BitmapFactory.decodeFile(logoCurrImage);
			}
			// previousLogo is set by downloadLogo; recycling it frees the replaced bitmap's
			// pixels, but the field still references it.
			if (previousLogo != null) {
				previousLogo.recycle();
			}
			returnLogoBitmap=logoBitmap;
		} catch (Exception e) {
			JallaTixUtility.DebugLog("LogoImageWrong", e.getMessage());
			returnLogoBitmap= null;
		}
		return returnLogoBitmap;
	}

	protected void onclickBanner() {
		adapter.OnClickBanner();
	}

	/**
	 * Downloads only when no cached file of that name exists; on a cache hit, logoBitmap is left
	 * alone and true is returned. Returns false for a null url or on any exception.
	 */
	private boolean downloadLogo(String url) {
		if (url == null) {
			return false;
		} else {
			try {
				String name;
				File logoCacheDir = getContext().getCacheDir();
				name = url.substring(url.lastIndexOf("/") + 1);
				File logoCache = new File(logoCacheDir, name);
				if (!logoCache.exists()) {
					byte[] logoBytes = requestHelper.getResourceStream(url);
					previousLogo = logoBitmap;
					logoBitmap = BitmapFactory.decodeByteArray(
							logoBytes, 0, logoBytes.length);
					// The bytes are written after decoding, so a later getLogoFile for the same
					// url finds this file. If writing fails, logoBitmap has already been replaced.
					FileOutputStream os = new FileOutputStream(logoCache);
					try {
						os.write(logoBytes);
					} finally {
						os.close();
					}
				}
				JallaTixUtility.DebugLog("downlogo", logoCache.toString());

				return true;
			} catch (Exception e) {
				JallaTixUtility.DebugLog("downlogo", e.getMessage());
				return false;
			}
		}
	}

	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		super.dispatchWindowFocusChanged(hasFocus);
		// Gaining focus resumes requests and losing it stops them, on top of the visibility
		// handling.
		if (hasFocus) {
			this.resumeRequest();
		} else {
			this.stopRequest();
		}
	}

	public void resumeRequest() {
		// The flag is cleared first, so the enable call that follows always sets the adapter flag.
		this.setUserStopped(false);
		this.enableAdRequests(true);
	}

	/**
	 * Unlike resumeRequest, this also tells the adapter to begin requesting.
	 */
	public void startRequest() {
		adapter.setCanReqAD(true);
		adapter.StartRequeset();
	}

	/**
	 * With ignoreUserPause false, the adapter is changed only while the user has not stopped
	 * requests; with true, it is always changed.
	 */
	private void disableAdRequests(boolean ignoreUserPause) {
		if (ignoreUserPause || !isUserStopped()) {
			adapter.setCanReqAD(false);
		}
	}

	private void enableAdRequests(boolean ignoreUserPause) {
		if (ignoreUserPause || !isUserStopped()) {
			adapter.setCanReqAD(true);
		}
	}

	private void initLayout() {
		this.bannerView = new ImageView(getContext());
		this.logoView = new ImageView(getContext());
		bannerView.setOnClickListener(new BannerClickListener(this));
		// Id 10 is what the logo's ALIGN_RIGHT and ALIGN_BOTTOM rules refer to; changing one
		// requires changing the other.
		bannerView.setId(10);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// the logo sits at the bottom right corner of the banner
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_RIGHT, 10);
		lp2.addRule(RelativeLayout.ALIGN_BOTTOM, 10);
		bannerView.setFocusable(true);
		bannerView.setFocusableInTouchMode(true);
		this.addView(bannerView, lp);
		this.addView(logoView, lp2);
		WebView webview = new WebView(getContext());
	}

	/**
	 * Returns false for an unchanged value or one outside 10000 to 60000 ms. For example, 5000 is
	 * rejected and 30000 is stored and returns true.
	 */
	public final synchronized boolean setInterval(int milis) {
		if (this.requestInterval == milis) {
			return false;
		}

		if (milis >= 10000 && milis <= 60000) {
			this.requestInterval = milis;
			return true;
		}
		return false;
	}

	public final void setKeyword(String k) {
		this.keyWord = k;
	}

	public final void setTesting(boolean t) {
		this.testing = t;
	}

	public final synchronized void setUserStopped(boolean us) {
		this.userStopped = us;
	}

	public final void setViewSize(AdOfSize viewSize) {
		// Size_NA leaves the current size in place; a null argument throws NullPointerException at
		// equals.
		if (!viewSize.equals(AdOfSize.Size_NA)) {
			this.viewSize = viewSize;
		}
	}

	public void stopRequest() {

		// The flag is set and the adapter is disabled regardless of the earlier flag value.
		this.setUserStopped(true);
		this.disableAdRequests(true);

	}

	@Override
	public final void setDeleteIndex(int recorderIndex, boolean sendResult) {

		// The deletion runs on the tracking thread: message 2 carries the record index and the
		// send result under the keys "SendResult" and "RECORDINDEX".
		Message msg = trackingThread.handler.obtainMessage();
		msg.what = 2;
		Bundle bd = new Bundle();
		bd.putBoolean("SendResult", sendResult);
		bd.putInt("RECORDINDEX", recorderIndex);
		msg.setData(bd);
		trackingThread.handler.sendMessage(msg);

	}
	public void trackSystemEvent(SYSTEM_EVENT_ENUM sysEventType,String object) {
		trackingMsg.setSystemEvent(sysEventType.ordinal());
		trackingMsg.setEventObject(object);
		String logFlag="";
		// The four launch and leave events map to the short IDs "in", "out", "objin" and "objout";
		// any other event uses its enum name.
		switch (sysEventType) {
		case AppLaunchingEvent:
			
			logFlag="in";
			trackingMsg.setEventID(logFlag);
			break;
		case AppTeminatingEvent:
			
			logFlag="out";
			trackingMsg.setEventID(logFlag);break;
		case ObjEntryingEvent:
			
			logFlag="objin";
			trackingMsg.setEventID(logFlag);
			break;
		case ObjLeaveingEvent:

			logFlag="objout";
			trackingMsg.setEventID(logFlag);
			break;
		default:
			trackingMsg.setEventID(sysEventType.toString());
			break;
		}
		String onlineTep=getNetWorkName();
		if(onlineTep==null){
			trackingMsg.setIsOnline(false);
		}else trackingMsg.setIsOnline(true);
		trackingMsg.setNetworkState(onlineTep);
		Time stayTimer = new Time("Asia/Chongqing");
		long stayTime;
		
		int calulateTime=0;
		// The stay time is reset to 0 because the shared message still holds the value from the
		// previous call.
		trackingMsg.setStayTime(0);
		stayTimer.setToNow();
		// These strings use the device's default zone, unlike the fixed-zone Time objects used for
		// stay time.
		SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date();
		trackingMsg.setStartTime(sdfYear.format(curDate));
		trackingMsg.setEventTimeStr(sdfHour.format(curDate));
		
		
		
		// Launch, object-entry and foreground events store a start time under the object key;
		// terminate, leave and background events turn it into whole seconds. For example, a start
		// at 10:00:00 and a leave at 10:02:30 gives 150000 ms, which becomes 150. Keys are never
		// removed, so a second leave measures from the same start.
		switch (sysEventType) {
		case AppLaunchingEvent:
			if(eventStartTimes!=null){
				eventStartTimes.put(object, stayTimer);
				}
			  break;
		case AppTeminatingEvent:
			
			// The stay time is only set when a launch with the same object key was recorded;
			// otherwise it stays 0.
			if(eventStartTimes!=null&&eventStartTimes.containsKey(object)){
				Time beginTime1=eventStartTimes.get(object);
				long beginTs1=beginTime1.toMillis(true);
				Time xstayTimer=new Time("Asia/Chongqing");
				xstayTimer.setToNow();
				long currTs1=xstayTimer.toMillis(true);
				long sTime =currTs1-beginTs1;
				calulateTime = (int) (sTime/1000);
				trackingMsg.setStayTime(calulateTime);
			}

			break;
		case ObjEntryingEvent:
			if(eventStartTimes!=null){
				eventStartTimes.put(object, stayTimer);
			}
			
			break;
		case ObjLeaveingEvent:

			if(eventStartTimes.containsKey(object)){
				Time beginTime2=eventStartTimes.get(object);
				long beginTs2=beginTime2.toMillis(true);
				Time xstayTimer=new Time("Asia/Chongqing");
				xstayTimer.setToNow();
				long currTs2=xstayTimer.toMillis(true);
				stayTime = currTs2 - beginTs2;
				int staytimeInt = (int) (stayTime / 1000);		
				trackingMsg.setStayTime(staytimeInt);
			}
			
		   break;
		case BackgroundEvent:
			
			if(eventStartTimes.containsKey(object)){
				Time beginTime3=eventStartTimes.get(object);
				long beginTs3=beginTime3.toMillis(true);
				Time xstayTimer=new Time("Asia/Chongqing");
				xstayTimer.setToNow();
				long currTs3=xstayTimer.toMillis(true);
				stayTime = currTs3 - beginTs3;
				int staytimeInt = (int) (stayTime / 1000);		
				trackingMsg.setStayTime(staytimeInt);
			}	
		    break;
		case ForegroundEvent:
			if(eventStartTimes!=null){
				eventStartTimes.put(object, stayTimer);
				}
		
		    break;
		default:
			break;
		}
		
		// The string is taken before handing off, so later changes to the shared message do not
		// alter the queued value.
		String msgValue=trackingMsg.toString();	
		// When the adapter's track type is 1, the event is not queued for storage.
		if (adapter.getTrackType() != 1) {
			Message msg = trackingThread.handler.obtainMessage();
			msg.what = 1;
			Bundle bd = new Bundle();
			bd.putString("INSERTVALUE", msgValue);
			msg.setData(bd);
			trackingThread.handler.sendMessage(msg);

		}
	}

	/**
	 * Follows the same path as trackSystemEvent, using the customer-event ordinal and the caller's
	 * event ID. It keeps no start times, so stay time is always 0.
	 */
	public void trackCustomerEvent(String customerEvent, String object) {
		
			trackingMsg.setSystemEvent(SYSTEM_EVENT_ENUM.CustomerEvent.ordinal());
			trackingMsg.setEventID(customerEvent);
			trackingMsg.setEventObject(object);
			trackingMsg.setStayTime(0);
			String onlineTep=getNetWorkName();
			if(onlineTep==null){
				trackingMsg.setIsOnline(false);
			}else trackingMsg.setIsOnline(true);
			trackingMsg.setNetworkState(onlineTep);
			SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm:ss");
			Date curDate = new Date();
			trackingMsg.setStartTime(sdfYear.format(curDate));
			trackingMsg.setEventTimeStr(sdfHour.format(curDate));
			
			String msgValue=trackingMsg.toString();
			if (adapter.getTrackType() != 1) {
				Message msg = trackingThread.handler.obtainMessage();
				msg.what = 1;
				Bundle bd = new Bundle();
				bd.putString("INSERTVALUE", msgValue);
				msg.setData(bd);
				trackingThread.handler.sendMessage(msg);

			}
		}

}
