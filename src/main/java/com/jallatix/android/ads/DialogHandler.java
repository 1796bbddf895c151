/*
 * Main-looper Handler with no handleMessage of its own.
 */
package com.jallatix.android.ads;

import android.os.Handler;
import android.os.Looper;

final class DialogHandler extends Handler {
	DialogHandler() {
		super(Looper.getMainLooper());
	}
}
