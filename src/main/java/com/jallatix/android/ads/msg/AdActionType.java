package com.jallatix.android.ads.msg;

/**
 * What a click on the banner does: 1 opens the click URL, 2 offers a download, 3 dials.
 */
public enum AdActionType {
	OpenUrl(1), Download(2), Call(3);

	private final int value;

	AdActionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
