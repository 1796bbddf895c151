package com.jallatix.android.ads;

import com.jallatix.android.ads.msg.ResponseAdMsg;

import java.util.TimerTask;

/**
 * One ad request, run by the adapter's timer while requests are allowed.
 */
final class RefreshTask extends TimerTask {
	private final JallaTixViewAdapter adapter;

	RefreshTask(JallaTixViewAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		if (adapter.isCanReqAD()) {
			ResponseAdMsg response = adapter.getReqHelper().requestAd(adapter.buildRequestMsg());
			if (response != null) {
				adapter.handleResponse(response);
			}
		}
	}
}
