/*
 * Reads every field once in the constructor with JSONObject's opt getters, so a missing key gives
 * a default instead of an exception; the getters only return what was read.
 */
package com.jallatix.android.ads.msg;

import org.json.JSONObject;

/**
 * The ad server's answer to a RequestAdMsg, read from its JSON.
 */
public final class ResponseAdMsg implements IResAdMsg {
	private final int statusID;
	private final int adID;
	private final String defaultHTML;
	private final String logoURL;
	private final String clickHTML;
	private AdActionType actionType;
	private final String checkCode;
	private final int trackType;
	private final int trackTimeType;

	public ResponseAdMsg(JSONObject json) {
		// optInt gives 0 when the key is missing or its value isn't a number.
		statusID = json.optInt("statusID");
		adID = json.optInt("adID");
		defaultHTML = json.optString("defaultHTML");
		// Unlike the other strings, which default to "", a missing logoURL stays null.
		logoURL = json.optString("logoURL", null);
		clickHTML = json.optString("clickHTML");
		// AdActionType values are distinct, so at most one matches; any other number, such as 0
		// for a missing key, leaves actionType null.
		for (AdActionType type : AdActionType.values()) {
			if (type.getValue() == json.optInt("actionType")) {
				actionType = type;
			}
		}
		checkCode = json.optString("checkCode");
		trackType = json.optInt("trackType");
		trackTimeType = json.optInt("trackTimeType");
	}

	@Override
	public int getStatusID() {
		return statusID;
	}

	public int getAdID() {
		return adID;
	}

	/** The banner image's URL. */
	public String getDefaultHTML() {
		return defaultHTML;
	}

	public String getLogoURL() {
		return logoURL;
	}

	/** Where a click leads: a web page, an .apk or a tel: link. */
	public String getClickHTML() {
		return clickHTML;
	}

	public AdActionType getActionType() {
		return actionType;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public int getTrackType() {
		return trackType;
	}

	public int getTrackTimeType() {
		return trackTimeType;
	}
}
