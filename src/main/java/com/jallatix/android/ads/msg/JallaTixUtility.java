package com.jallatix.android.ads.msg;

import android.util.Log;

import com.jallatix.android.ads.net.RequesetHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class JallaTixUtility {

	public static void DebugLog(String tag, String text) {
		Log.d(tag, String.valueOf(text));
	}

	public static void DebugLog(String tag, String text, Exception e) {
		Log.d(tag, String.valueOf(text), e);
	}

	/**
	 * A GET URL on the ad server: path, then each name and value pair as a query parameter; null
	 * values are left out.
	 */
	static String toUrl(String path, Object... namesAndValues) {
		StringBuilder url = new StringBuilder(RequesetHelper.SERVER_URL).append(path);
		char separator = '?';
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) {
				if (namesAndValues[i + 1] != null) {
					url.append(separator).append(namesAndValues[i]).append('=')
							.append(URLEncoder.encode(String.valueOf(namesAndValues[i + 1]), "UTF-8"));
					separator = '&';
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.toString();
	}
}
