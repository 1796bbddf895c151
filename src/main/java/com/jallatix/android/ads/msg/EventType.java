/*
 * The ad event a ConfirmAdMsg reports: shown or clicked.
 */
package com.jallatix.android.ads.msg;

public enum EventType {
	SHOW, CLICK
}
