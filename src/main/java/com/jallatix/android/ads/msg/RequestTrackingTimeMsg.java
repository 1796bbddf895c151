package com.jallatix.android.ads.msg;

import android.text.format.Time;

/**
 * A timed span (such as how long a banner was shown); toString() is its tracking GET URL.
 */
public final class RequestTrackingTimeMsg {
	private int timeType;
	private Time startTime;
	private Time endTime;
	private int stayTime;

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	/** The whole seconds from the start time to the end time. */
	public int calulateStaytime() {
		stayTime = (int) ((endTime.toMillis(true) - startTime.toMillis(true)) / 1000);
		return stayTime;
	}

	@Override
	public String toString() {
		return JallaTixUtility.toUrl("trackTime", "timeType", timeType, "stayTime", stayTime);
	}
}
