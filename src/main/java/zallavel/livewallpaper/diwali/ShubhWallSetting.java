/*
 * Shows the wallpaper settings from an XML preference resource bound to the same shared
 * preferences file the wallpaper engine listens to, so changes made here reach it through its
 * listener. A banner ad is requested on create and made visible once it loads, and the activity
 * forwards pause, resume and destroy to it. Pressing back starts an interstitial request and
 * finishes the activity at once; the interstitial is shown from its load callback only if isLoaded
 * reports true.
 */
package zallavel.livewallpaper.diwali;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressWarnings("deprecation")
public class ShubhWallSetting extends PreferenceActivity  {

	
	AdView adView;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceManager pm = getPreferenceManager();
		// Must come before addPreferencesFromResource so the preferences read and write this
		// shared file rather than the default one.
		pm.setSharedPreferencesName(SplashActivity.prefsName);
		addPreferencesFromResource(R.xml.lwallsett);
		setContentView(R.layout.wallsetad);
		
		adView = this.findViewById(R.id.adView);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() 
		{
			@Override
			public void onAdOpened() {
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});
}
    private InterstitialAd interstitialAd;
    
    @Override
    public void onBackPressed() {
        // A new interstitial is created on every back press; showInterstitial reads this field
        // when the load callback fires.
        interstitialAd = new InterstitialAd(this);
 
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
 
        AdRequest adRequest = new AdRequest.Builder().build();
 
        interstitialAd.loadAd(adRequest);
 
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
 
            @Override
			public void onAdFailedToLoad(int errorCode) {
			}
        });
 
        super.onBackPressed();
    }
    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }
 
    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
   
}
