package com.jallatix.android.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

/**
 * Keeps the view's tracking records: message 1 stores a record and sends it, message 2 deletes a
 * record that the server accepted. On start it sends the records left from earlier runs.
 */
final class TrackingThread extends HandlerThread {
	private final JallaTixView view;
	Handler handler;

	TrackingThread(JallaTixView view) {
		super("TrackingThread");
		this.view = view;
	}

	/** Returns once the handler can take messages. */
	@Override
	public void start() {
		super.start();
		handler = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handle(msg);
			}
		};
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (Pair<Integer, String> record : view.records) {
					view.adapter.sendTrackMsg(record.first, record.second);
				}
			}
		});
	}

	private void handle(Message msg) {
		Bundle bd = msg.getData();
		if (msg.what == 1) {
			String url = bd.getString("INSERTVALUE");
			int id = view.sqliteManager.insert(url);
			view.records.add(new Pair<Integer, String>(id, url));
			view.adapter.sendTrackMsg(id, url);
		} else if (msg.what == 2 && bd.getBoolean("SendResult")) {
			int id = bd.getInt("RECORDINDEX");
			view.sqliteManager.delete(id);
			for (Pair<Integer, String> record : view.records) {
				if (record.first == id) {
					view.records.remove(record);
				}
			}
		}
	}
}
