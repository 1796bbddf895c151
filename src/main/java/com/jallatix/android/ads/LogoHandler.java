package com.jallatix.android.ads;

import android.os.Handler;
import android.os.Message;

/**
 * On the main thread: message 3 shows the view's new banner and the logo of msg.obj (its URL).
 */
final class LogoHandler extends Handler {
	private final JallaTixView view;

	LogoHandler(JallaTixView view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 3) {
			return;
		}
		view.bannerView.setImageBitmap(view.bannerBitmap);
		String logoUrl = (String) msg.obj;
		if (view.getLogoFile(logoUrl)) {
			view.logoView.setImageBitmap(view.getLogoImage(logoUrl.substring(logoUrl.lastIndexOf("/") + 1)));
		}
		if (view.previousBanner != null && view.previousBanner != view.bannerBitmap) {
			view.previousBanner.recycle();
		}
		view.previousBanner = null;
	}
}
