package com.jallatix.android.ads.msg;

/**
 * Tells the ad server that an ad was shown or clicked; sent as a GET of toString().
 */
public final class ConfirmAdMsg {
	private int adID;
	private String checkCode;
	private String machineUniqueID;
	private String publisherID;
	private EventType eventType;

	public void setAdID(int adID) {
		this.adID = adID;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public void setMachineUniqueID(String machineUniqueID) {
		this.machineUniqueID = machineUniqueID;
	}

	public void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	@Override
	public String toString() {
		return JallaTixUtility.toUrl("confirm", "event", eventType, "adID", adID,
				"checkCode", checkCode, "publisherID", publisherID, "machineUniqueID", machineUniqueID);
	}
}
