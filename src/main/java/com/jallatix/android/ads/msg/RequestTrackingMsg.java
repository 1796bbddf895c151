/*
 * Setters fill the event's fields one by one; toString hands them in a fixed order to toUrl under
 * the server's "track" path, which drops null strings and URL-encodes the rest.
 */
package com.jallatix.android.ads.msg;

/**
 * One tracked event; toString() is the tracking GET URL that is stored and sent.
 */
public final class RequestTrackingMsg {
	private String modelType;
	private String systemVersion;
	private String publisherID;
	private String machineUniqueID;
	private String networkService;
	private String screenDisplay;
	private String systemLanguage;
	private String currVersion;
	/**
	 * systemEvent, isOnline and stayTime are primitives, so they always appear in the URL, as 0 or
	 * false when never set.
	 */
	private int systemEvent;
	private String eventObject;
	private String eventID;
	private boolean isOnline;
	/**
	 * A String here, unlike RequestAdMsg's byte, so it is left out of the URL while null.
	 */
	private String networkState;
	private String startTime;
	/**
	 * Sent under the parameter name eventTime, not eventTimeStr.
	 */
	private String eventTimeStr;
	private int stayTime;

	public void setmodelType(String modelType) {
		this.modelType = modelType;
	}

	public void setsystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	public void setmachineUniqueID(String machineUniqueID) {
		this.machineUniqueID = machineUniqueID;
	}

	public void setNetworkService(String networkService) {
		this.networkService = networkService;
	}

	public void setScreenDisplay(String screenDisplay) {
		this.screenDisplay = screenDisplay;
	}

	public void setSystemLanguage(String systemLanguage) {
		this.systemLanguage = systemLanguage;
	}

	public void setCurrVersion(String currVersion) {
		this.currVersion = currVersion;
	}

	public void setSystemEvent(int systemEvent) {
		this.systemEvent = systemEvent;
	}

	public void setEventObject(String eventObject) {
		this.eventObject = eventObject;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setNetworkState(String networkState) {
		this.networkState = networkState;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEventTimeStr(String eventTimeStr) {
		this.eventTimeStr = eventTimeStr;
	}

	public void setStayTime(int stayTime) {
		this.stayTime = stayTime;
	}

	@Override
	public String toString() {
		// With only publisherID "p" and eventID "e 1" set, this gives SERVER_URL +
		// "track?publisherID=p&systemEvent=0&eventID=e+1&stayTime=0&isOnline=false".
		return JallaTixUtility.toUrl("track", "publisherID", publisherID, "systemEvent", systemEvent,
				"eventID", eventID, "eventObject", eventObject, "startTime", startTime,
				"eventTime", eventTimeStr, "stayTime", stayTime, "isOnline", isOnline,
				"networkState", networkState, "networkService", networkService,
				"modelType", modelType, "systemVersion", systemVersion,
				"machineUniqueID", machineUniqueID, "screenDisplay", screenDisplay,
				"systemLanguage", systemLanguage, "currVersion", currVersion);
	}
}
