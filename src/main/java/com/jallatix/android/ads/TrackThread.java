package com.jallatix.android.ads;

import android.os.Looper;

/**
 * The adapter's sending thread: its TrackHandler sends tracking GETs off the caller's thread.
 */
final class TrackThread extends Thread {
	final JallaTixViewAdapter adapter;
	TrackHandler handler;

	TrackThread(JallaTixViewAdapter adapter) {
		this.adapter = adapter;
	}

	/** Returns once the handler can take messages. */
	@Override
	public synchronized void start() {
		super.start();
		while (handler == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		synchronized (this) {
			handler = new TrackHandler(this);
			notifyAll();
		}
		Looper.loop();
	}
}
