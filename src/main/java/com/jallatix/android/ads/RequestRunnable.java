/*
 * Runnable that calls the view's startRequest when run.
 */
package com.jallatix.android.ads;

final class RequestRunnable implements Runnable {
	private final JallaTixView view;

	RequestRunnable(JallaTixView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.startRequest();
	}
}
