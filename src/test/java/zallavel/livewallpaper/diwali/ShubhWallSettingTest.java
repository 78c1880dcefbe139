/*
 * Tests the settings activity and its ads. The first test opens the activity from the intent the
 * wallpaper's description names and expects two preferences, with the effect box checked. It then
 * checks that a background chosen there reaches an engine that is already drawing. The second test
 * follows the banner and interstitial stubs through the activity's lifecycle.
 */
package zallavel.livewallpaper.diwali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zallavel.livewallpaper.diwali.WallpaperHost.*;

import android.graphics.Canvas;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShubhWallSettingTest {
	@Test
	public void opensFromThePickerAndWritesWhatTheEngineReads() throws Exception {
		ShubhLiveWall service = bind();
		Canvas canvas = show((ShubhLiveWall.WallpaperEngine) service.onCreateEngine());
		awaitFrame(canvas, "- 360, 640)");

		ShubhWallSetting settings = Robolectric.buildActivity(ShubhWallSetting.class, settingsIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, settings.getListView().getAdapter().getCount());
		ListPreference background = (ListPreference) settings.findPreference(settings.getString(R.string.preferences_bgimage_key));
		assertTrue(((CheckBoxPreference) settings.findPreference(settings.getString(R.string.preferences_effect_key))).isChecked());

		// Background 5 is expected as a 460-wide crop on the running engine's canvas.
		background.setValue("5");
		awaitFrame(canvas, "- 460, 640)");
	}

	@Test
	public void adsFollowTheScreen() {
		ActivityController<ShubhWallSetting> controller = Robolectric.buildActivity(ShubhWallSetting.class).create();
		AdView banner = controller.get().findViewById(R.id.adView);
		// The banner stays hidden until an ad arrives.
		assertEquals(View.GONE, banner.getVisibility());
		controller.start().resume().visible();
		// The stub AdRequest answers loads on the main looper, so the banner becomes visible only
		// after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		controller.pause();
		assertTrue(banner.paused);
		controller.resume();
		assertFalse(banner.paused);

		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		InterstitialAd interstitial = ReflectionHelpers.getField(controller.get(), "interstitialAd");
		controller.get().showInterstitial();
		// The interstitial is not shown at once; the test expects it only after the looper runs
		// the posted ad-load answer.
		assertFalse(interstitial.shown);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(interstitial.shown);
		controller.destroy();
		assertTrue(banner.destroyed);
	}
}
