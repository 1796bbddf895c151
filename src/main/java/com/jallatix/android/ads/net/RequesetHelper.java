package com.jallatix.android.ads.net;

import com.jallatix.android.ads.msg.ConfirmAdMsg;
import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.RequestAdMsg;
import com.jallatix.android.ads.msg.ResponseAdMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The HTTP side of the ad SDK: every message goes to the one ad server at SERVER_URL.
 */
public final class RequesetHelper {
	public static final String SERVER_URL = "http://ads.jallatix.com/";

	/** Returns the server's ad, or null when the server can't be reached or answers no JSON. */
	public ResponseAdMsg requestAd(RequestAdMsg request) {
		try {
			return new ResponseAdMsg(new JSONObject(new String(getResourceStream(request.toString()), "UTF-8")));
		} catch (Exception e) {
			JallaTixUtility.DebugLog("requestAd", e.toString());
			return null;
		}
	}

	public byte[] getResourceStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	public void sendConfirm(ConfirmAdMsg confirm) {
		try {
			getResourceStream(confirm.toString());
		} catch (IOException e) {
			JallaTixUtility.DebugLog("sendConfirm", e.toString());
		}
	}
}
