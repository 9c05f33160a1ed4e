package app.dedup;

import android.content.Context;

/**
 * Stand-in for the ad service's interstitial ad (see README, "Stand-ins"): loading marks the ad
 * loaded at once, showing shows nothing and consumes the loaded ad. No network is used.
 */
public class InterstitialAdWrapper {

	private boolean loaded;

	public InterstitialAdWrapper(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequestParams request) {
		loaded = true;
	}

	public boolean isLoading() {
		return false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}
