package com.braneNix.download;

import android.content.Context;

/**
 * Finds the downloader's resources by name in the app's package, so they need no R constant.
 */
final class ResourceUtil {
	static Context context;

	static int getLayout(String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	static int getId(String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
