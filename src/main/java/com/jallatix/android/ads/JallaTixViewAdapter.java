/*
 * Drives one ad view: it builds ad requests from device and network state, applies server
 * responses to the banner, reports show and click confirmations, and sends tracking URLs over
 * HTTP. handleResponse and StartRequeset keep a single RefreshTask on a shared static Timer,
 * replacing the previous task on each call. OnClickBanner ignores quick repeat clicks and then
 * dials, opens or offers a download, based on the response's action type. Tracking URLs queued
 * with sendTrackMsg go to the track thread's handler, which calls sendTrackGet, and that method
 * reports each record's outcome back to the view through setDeleteIndex.
 */
package com.jallatix.android.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.jallatix.android.ads.msg.ConfirmAdMsg;
import com.jallatix.android.ads.msg.EventType;
import com.jallatix.android.ads.msg.IResAdMsg;
import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.RequestAdMsg;
import com.jallatix.android.ads.msg.RequestTrackingTimeMsg;
import com.jallatix.android.ads.msg.ResponseAdMsg;
import com.jallatix.android.ads.net.RequesetHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class JallaTixViewAdapter {
	IJallaTixView view;
	/**
	 * Two tracking-time messages are created per adapter; neither is read in the methods here.
	 */
	RequestTrackingTimeMsg trackingTimeMsg = new RequestTrackingTimeMsg();
	RequestTrackingTimeMsg trackingTimeMsgAlt = new RequestTrackingTimeMsg();
    
	private String modelType;
	private TelephonyManager telephonyManager;
	private TimerTask refreshTask;
	RequesetHelper requestHelper;
	private ResponseAdMsg responseMsg = null;
    
	private boolean clickable = true;
	private boolean canReqAD = true;
	/**
	 * Check code from the latest ad response, echoed back in every confirmation; it stays empty
	 * until a response with a non-zero ad ID arrives.
	 */
	private String checkCode = "";
	private int adID = 0;
	private boolean networkAvailable = true;
	TrackThread trackThread = null;
    
	private int trackType;
	private int trackTimeType;
    
	public static final int DOWNLOAD_DIALOG_UPDATE = 1;
	public static final int DOWNLOAD_DIALOG_CLOSE = 2;
	public static final int DOWNLOAD_NOT_ENOUGH_DIRSPACE = 3;
	public static final int DOWNLOAD_CANCEL = 4;
	public static final int DOWNLOAD_COMPLETE = 5;
	public static final int DOWNLOAD_DISCONNECT = 6;
    
	/**
	 * These click-tracking fields are static, so the repeat-click check in OnClickBanner spans
	 * every adapter instance, not just this banner.
	 */
	static int times = 0;
	static Time lastClickTime = null;
	static int lastClickAdID = 0;
    
	public static Handler dialogHandler = new DialogHandler();
    
	/**
	 * The tracking thread starts at once, so sendTrackMsg can hand it work right away. The refresh
	 * task is only created here; nothing runs until StartRequeset or handleResponse schedules it.
	 */
	public JallaTixViewAdapter(IJallaTixView view) {
		this.view = view;
		this.modelType = Build.MODEL;
		this.telephonyManager = (TelephonyManager)  this.view.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		this.refreshTask = new RefreshTask(this);
		this.requestHelper = new RequesetHelper();
		this.trackThread =  new TrackThread(this);
		this.trackThread.start();
	}
	
	private static Timer timer ;
	
	/**
	 * Lazily creates one Timer that is shared by all adapters, so every refresh task runs on the
	 * same timer thread.
	 */
	public static final Timer getTimer()
	{
		if(null == timer)
		{
			timer = new Timer();
		}
		return timer;
	}
	
	/**
	 * A confirmation carries the current ad ID, the check code from the last accepted response,
	 * the device ID and the publisher ID.
	 */
	private ConfirmAdMsg buildConfirmMsg() {
		ConfirmAdMsg confirmMsg = new ConfirmAdMsg();
		confirmMsg.setAdID(this.getAdID());
		confirmMsg.setCheckCode(this.checkCode);
		confirmMsg.setMachineUniqueID(this.telephonyManager.getDeviceId());
		confirmMsg.setPublisherID(this.view.getPublisherID());
		return confirmMsg;
	}
	
	/**
	 * The network type is 1 for Wi-Fi and 2 for anything else, including no active network. If the
	 * connectivity lookup throws, networkType stays 2 and networkAvailable keeps its previous
	 * value.
	 */
	final RequestAdMsg buildRequestMsg() {
        int networkType = 2;
        try {
            ConnectivityManager con = (ConnectivityManager)this.view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            con.getAllNetworkInfo();
            NetworkInfo networkInfo = con.getActiveNetworkInfo();
            if (networkInfo != null)
            {
                networkAvailable = true;
                networkType = networkInfo.getType() == ConnectivityManager.TYPE_WIFI?1:2;
            } else {
                networkAvailable = false;
            }
        } catch(Exception e) {}
        RequestAdMsg requestMsg = new RequestAdMsg();
        requestMsg.setAdID(this.adID);
        requestMsg.setAdOfSize(this.view.getViewSize());
        requestMsg.setKeyWord(this.view.getKeyWord());
        requestMsg.setMachineUniqueID(this.telephonyManager.getDeviceId());
        requestMsg.setModelType(this.modelType);
        requestMsg.setNetworkState((byte)networkType);
        requestMsg.setPublisherID(this.view.getPublisherID());
        requestMsg.setSystemVersion(Build.VERSION.RELEASE);
        return requestMsg;
	}
	
	private void sendShowConfirm() {
		ConfirmAdMsg con = this.buildConfirmMsg();
		con.setEventType(EventType.SHOW);
		this.requestHelper.sendConfirm(con);
	}
	
	void sendTrackGet(int recordIndex, String TrackUrl){
        
		// With no network name the request is skipped, and the record is marked as not sent so its
		// entry is kept.
		if (this.view.getNetWorkName() != null) {
            
			HttpResponse response = null;
			HttpParams httpParameters = new BasicHttpParams();
			// Both connect and read timeouts are 800 ms, so a slow endpoint fails fast and is
			// reported as not sent.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 800);
			HttpConnectionParams.setSoTimeout(httpParameters, 800);
            JallaTixUtility.DebugLog("Sendmsg before", TrackUrl);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			try {
				response = httpClient.execute(new HttpGet(TrackUrl));
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    JallaTixUtility.DebugLog("SendM4", TrackUrl);
					this.view.setDeleteIndex(recordIndex, true);
				} else {
					JallaTixUtility.DebugLog("GET", "Bad Request!");
                    JallaTixUtility.DebugLog("Bing", TrackUrl);
					this.view.setDeleteIndex(recordIndex, false);
				}
			} catch (IOException e) {
				JallaTixUtility.DebugLog("send msg Fail:", e.toString());
				this.view.setDeleteIndex(recordIndex, false);
			} finally {
				// Each call builds its own client, so its connection manager is shut down here on
				// every path, including after an IOException.
				httpClient.getConnectionManager().shutdown();
			}
		} else {
			this.view.setDeleteIndex(recordIndex, false);
		}
	}
	

	/**
	 * The track settings are taken from every response, even a rejected one. A status other than 1
	 * still sends a show confirmation when an ad ID came back, but it leaves the current ad,
	 * banner and refresh schedule unchanged.
	 */
	final void handleResponse(IResAdMsg result) {
		ResponseAdMsg resMsg = (ResponseAdMsg) result;
        
		this.trackTimeType = resMsg.getTrackTimeType();
		this.trackType = resMsg.getTrackType();
		
		if (result.getStatusID()!=1) {
			
			if (resMsg.getAdID() != 0)
				this.sendShowConfirm();
			return;
		}
		
		this.setAdID(resMsg.getAdID());
        
		if (resMsg.getAdID() != 0) {
			this.responseMsg = resMsg;
			((JallaTixView)view).refreshBanner(resMsg.getDefaultHTML(), resMsg.getAdID(), resMsg.getLogoURL());
			this.checkCode = resMsg.getCheckCode();
			this.sendShowConfirm();
            
            JallaTixUtility.DebugLog("JallaTixSDK ", "you get a new ad");
            
            // A cancelled TimerTask cannot be scheduled again, so a new RefreshTask replaces it.
            // Its first run is delayed by one full interval, so the new ad is shown that long
            // before the next request.
            this.refreshTask.cancel();
            this.refreshTask = new RefreshTask(this);
            JallaTixUtility.DebugLog("refresh interval", view.getInterval() + "s");
            JallaTixViewAdapter.getTimer().schedule(this.refreshTask, this.view.getInterval(), this.view.getInterval());
		}
		
	}
	
	private boolean hasFileExtension(String url, String fileExt) {
		return fileExt.equals(url.substring(url.lastIndexOf(".")+1));
	}
	
	public void OnClickBanner() {
        
		Time date = new Time("Asia/Chongqing");
		date.setToNow();
        
		// Clicks on the same ad less than 5000 ms apart are dropped. For example, a click at t is
		// handled, one at t+3000 is ignored, and one at t+6000 is handled and becomes the new
		// reference time.
		if(this.lastClickAdID == this.getAdID())
		{
			
			if(date.toMillis(true) - this.lastClickTime.toMillis(true) < 5000)
			{
				return;
			} else {
				this.lastClickTime = new Time(date);
			}
		} else {
			this.lastClickAdID = this.getAdID();
			this.lastClickTime = new Time(date);
		}
		
		
		JallaTixUtility.DebugLog("IN", date.toString());
		// Action 1 opens or dials the click URL. Action 2 also offers a confirm dialog for .apk
		// links. Action 3 acts only on tel: links.
		switch (this.responseMsg.getActionType().getValue()) {
			case 1:
				try {
					
					
					Uri uri = Uri.parse(this.responseMsg.getClickHTML());
					JallaTixUtility.DebugLog("url_test", this.responseMsg.getClickHTML());
					String urlStr = URLDecoder.decode(uri.toString(),"US-ASCII");
					Intent intent;
					if(urlStr.startsWith("tel:"))
					{
						
						StringBuilder telStr = new StringBuilder(urlStr);
						int slashIndex = telStr.toString().indexOf('/');
						if (slashIndex != -1) {
							telStr.delete(slashIndex, slashIndex + 2);
						}
						
						uri = Uri.parse(telStr.toString());
						intent = new Intent(Intent.ACTION_DIAL, uri);
                        
					}else{
						
						intent = new Intent(Intent.ACTION_VIEW, uri);
					}
					this.view.getContext().startActivity(intent);
					this.reportConfirm();
				} catch (Exception e) {
					JallaTixUtility.DebugLog("Goto URL Error",this.responseMsg.getClickHTML(), e);
				}
				break;
			case 2:
				try {
					Uri uri = Uri.parse(this.responseMsg.getClickHTML());
					JallaTixUtility.DebugLog("url_test", this.responseMsg.getClickHTML());
					String urlStr = URLDecoder.decode(uri.toString(),"US-ASCII");
					if (hasFileExtension(urlStr, "apk")) {
						// The dialog title is the text after the last slash, e.g. "app.apk". The
						// download itself only starts from DownloadConfirmListener when the user
						// confirms.
						String dirName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
						new AlertDialog.Builder(this.view.getContext()).setTitle(dirName).setCancelable(true).
						setMessage("是否要下载该应用程序？").setPositiveButton("确定", new DownloadConfirmListener(this, urlStr)).
						setNegativeButton("取消", new CancelClickListener(this)).show();
						this.reportConfirm();
					} else {
						Intent intent;
						
						if(urlStr.startsWith("tel:"))
						{
							StringBuilder telStr = new StringBuilder(urlStr);
							int slashIndex = telStr.toString().indexOf('/');
							if (slashIndex != -1) {
								telStr.delete(slashIndex, slashIndex + 2);
							}
							
							uri = Uri.parse(telStr.toString());
							intent = new Intent(Intent.ACTION_DIAL, uri);
						}else{
							
							intent = new Intent(Intent.ACTION_VIEW, uri);
						}
						this.view.getContext().startActivity(intent);
						this.reportConfirm();
					}
					this.clickable = false;
				} catch (Exception e) {
					JallaTixUtility.DebugLog("Goto URL Error",this.responseMsg.getClickHTML(), e);
				}
				break;
			case 3:
				if(this.responseMsg.getClickHTML().startsWith("tel:"))
				{
					StringBuilder telStr = new StringBuilder(this.responseMsg.getClickHTML());
					int slashIndex = telStr.toString().indexOf('/');
					if (slashIndex != -1) {
						telStr.delete(slashIndex, slashIndex + 2);
					}
					Uri uri = Uri.parse(telStr.toString());
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    
					this.view.getContext().startActivity(intent);
					this.reportConfirm();
					this.clickable = false;
				}
				break;
		}
		
	}
    
	public void StartRequeset()
	{
        
		// Cancels any pending task and schedules a new one with no delay, so the first request
		// goes out at once and then repeats every interval.
		this.refreshTask.cancel();
        this.refreshTask = new RefreshTask(this);
		JallaTixViewAdapter.getTimer().schedule(this.refreshTask, 0, this.view.getInterval());
	}
    
	final public int getAdID() {
		return this.adID;
	}
	
	/**
	 * Returns the external storage directory when it is mounted; otherwise it falls back to the
	 * system root directory.
	 */
	public String getFilePath()
	{
		String filePath = null;
		String state = Environment.getExternalStorageState();
        File fileDir;
		if(state.equals(Environment.MEDIA_MOUNTED))
		{ 
			fileDir =Environment.getExternalStorageDirectory();
		}else{
			fileDir = Environment.getRootDirectory();
		}
		filePath = fileDir.toString();
		return filePath;
	}
	
	
    
	final public RequesetHelper getReqHelper() {
		return this.requestHelper;
	}
	
	public int getTimes() {
		return times;
	}
	
	public int getTrackTimeType() {
		return this.trackTimeType;
	}
	
	public int getTrackType() {
		return this.trackType;
	}
	
	/**
	 * The getter and setter share the adapter's monitor, so a value set on one thread is seen by
	 * readers on the timer or tracking threads.
	 */
	final synchronized public boolean isCanReqAD() {
		return this.canReqAD;
	}
	
	/**
	 * Click confirmations go through a ConfirmSender started here, while show confirmations are
	 * sent inline by sendShowConfirm.
	 */
	public void reportConfirm() {
		ConfirmAdMsg con = this.buildConfirmMsg();
		con.setEventType(EventType.CLICK);
		ConfirmSender cs = new ConfirmSender(this, con);
		cs.start();
	}
	
	public void sendTrackMsg(int recordIndex, String TrackUrl)
	{
		// Key names and what=1 must match what TrackHandler reads; otherwise the record index and
		// URL arrive empty.
		Message msg = this.trackThread.handler.obtainMessage();
		msg.what = 1;
		Bundle bd = new Bundle();
		bd.putInt("RECORDINDEX", recordIndex);
		bd.putString("RECORDVAVLUE", TrackUrl);
		msg.setData(bd);
		this.trackThread.handler.sendMessage(msg);
	}
    
	/**
	 * Same as sendTrackGet, but with 500 ms timeouts and a true/false result instead of a report
	 * to the view. Only an HTTP 200 counts as success.
	 */
	public Boolean sendTrakMsg( String TrackUrl){
		
		if (this.view.getNetWorkName() != null) {
            
			HttpResponse response = null;
            
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 500);
			HttpConnectionParams.setSoTimeout(httpParameters, 500);
            JallaTixUtility.DebugLog("Sendmsg before", TrackUrl);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			try {
				response = httpClient.execute(new HttpGet(TrackUrl));
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    JallaTixUtility.DebugLog("SendmsgSuccess", TrackUrl);
					return true;
				} else {
					return false;
				}
			} catch (IOException e) {
				JallaTixUtility.DebugLog("send msg Fail:", e.toString());
				return false;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} else {
			return false;
		}
        
	}
	
	/**
	 * Each new ad ID makes the banner clickable again after an action 2 or 3 click cleared the
	 * flag.
	 */
	final public void setAdID(int value) {
		this.adID = value;
		this.clickable = true;
	}
	
	final synchronized public void setCanReqAD(boolean value) {
		this.canReqAD = value;
	}
	
}
