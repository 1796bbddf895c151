/*
 * Seven system event kinds, from AppLaunchingEvent to CustomerEvent.
 */
package com.jallatix.android.ads.msg;

public enum SYSTEM_EVENT_ENUM {
	AppLaunchingEvent, AppTeminatingEvent, ObjEntryingEvent, ObjLeaveingEvent, BackgroundEvent, ForegroundEvent, CustomerEvent
}
