// Stand-in for the ads SDK's request (an ad service, not rebuilt). Every request is answered on
// the main thread after the caller returns, with a blank ad, so a listener set after loadAd still
// hears it.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
	void answer(final Runnable onLoaded) {
		new Handler(Looper.getMainLooper()).post(onLoaded);
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
