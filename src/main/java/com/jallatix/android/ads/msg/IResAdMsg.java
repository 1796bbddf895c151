/*
 * A server answer that exposes its status id.
 */
package com.jallatix.android.ads.msg;

public interface IResAdMsg {
	int getStatusID();
}
