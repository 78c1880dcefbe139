// Stand-in for the ads SDK's interstitial (an ad service, not rebuilt): it loads a blank ad, and
// show() leaves a mark that a test can read instead of opening a screen.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public boolean shown;
	private boolean loaded;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		request.answer(new Runnable() {
			public void run() {
				loaded = true;
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		shown = true;
	}
}
