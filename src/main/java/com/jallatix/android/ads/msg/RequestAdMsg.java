/*
 * Setters fill the fields one by one; toString builds the request URL through toUrl, which drops
 * fields still null and URL-encodes every value.
 */
package com.jallatix.android.ads.msg;

import com.jallatix.android.ads.AdOfSize;

/**
 * Asks the ad server for an ad; sent as a GET of toString().
 */
public final class RequestAdMsg {
	/**
	 * adID and networkState are primitives, so they are always sent, as 0 when never set.
	 */
	private int adID;
	/**
	 * The enum goes by its name, such as size=Size_480X40.
	 */
	private AdOfSize adOfSize;
	private String keyWord;
	private String machineUniqueID;
	private String modelType;
	private byte networkState;
	private String publisherID;
	private String systemVersion;

	public void setAdID(int adID) {
		this.adID = adID;
	}

	public void setAdOfSize(AdOfSize adOfSize) {
		this.adOfSize = adOfSize;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public void setMachineUniqueID(String machineUniqueID) {
		this.machineUniqueID = machineUniqueID;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public void setNetworkState(byte networkState) {
		this.networkState = networkState;
	}

	public void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	@Override
	public String toString() {
		// Parameter order here is the order in the URL; with only publisherID "p1" set the result
		// ends in "ad?publisherID=p1&adID=0&networkState=0".
		return JallaTixUtility.toUrl("ad", "publisherID", publisherID, "adID", adID, "size", adOfSize,
				"keyWord", keyWord, "machineUniqueID", machineUniqueID, "modelType", modelType,
				"networkState", networkState, "systemVersion", systemVersion);
	}
}
