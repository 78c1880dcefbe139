// Stand-in for the ads SDK's listener (an ad service, not rebuilt): only the members that
// ShubhWallSetting uses.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
