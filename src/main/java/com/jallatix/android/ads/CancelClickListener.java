/*
 * Dialog button listener whose click just cancels the dialog it belongs to.
 */
package com.jallatix.android.ads;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	private final JallaTixViewAdapter adapter;

	CancelClickListener(JallaTixViewAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
