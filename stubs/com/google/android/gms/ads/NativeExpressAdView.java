package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.dedup.AdRequestParams;

/**
 * Stand-in for the ad service's native ad view (see README, "Stand-ins"): an empty view that
 * layouts inflate; loading marks it loaded. No network is used and nothing is drawn.
 */
public class NativeExpressAdView extends View {

	private boolean loaded;

	public NativeExpressAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loaded at once here; the real view loads asynchronously.
	 */
	public void loadAd(AdRequestParams request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}
}
