package com.jallatix.android.ads;

import android.content.Context;

/**
 * What the adapter asks of the view that hosts the ads.
 */
public interface IJallaTixView {
	int getInterval();

	String getKeyWord();

	String getNetWorkName();

	String getPublisherID();

	AdOfSize getViewSize();

	boolean isTesting();

	void setDeleteIndex(int recorderIndex, boolean sendResult);

	Context getContext();
}
