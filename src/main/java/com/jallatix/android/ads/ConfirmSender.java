/*
 * Thread sending one ConfirmAdMsg through the adapter's request helper, so the blocking HTTP GET
 * runs off the caller's thread.
 */
package com.jallatix.android.ads;

import com.jallatix.android.ads.msg.ConfirmAdMsg;

final class ConfirmSender extends Thread {
	private final JallaTixViewAdapter adapter;
	private final ConfirmAdMsg confirm;

	ConfirmSender(JallaTixViewAdapter adapter, ConfirmAdMsg confirm) {
		this.adapter = adapter;
		this.confirm = confirm;
	}

	@Override
	public void run() {
		adapter.getReqHelper().sendConfirm(confirm);
	}
}
