// Stand-in for the ads SDK's banner view (an ad service, not rebuilt): it loads a blank ad and
// keeps marks of its lifecycle that a test can read.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public boolean paused;
	public boolean destroyed;
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		request.answer(new Runnable() {
			public void run() {
				if (adListener != null && !destroyed)
					adListener.onAdLoaded();
			}
		});
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
	}
}
