/*
 * Tests the wallpaper service and its engine under Robolectric through the host helpers in
 * WallpaperHost. Each test binds the service, which returns once the cd and fire frame lists are
 * full. It then gives an engine a 480 x 800 surface and reads what the canvas drew after 18 ms
 * ticks of the main looper. The tests cover frame loading, drawing only while visible, touch
 * bursts with their sound, preference changes and bitmap sampling.
 */
package zallavel.livewallpaper.diwali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zallavel.livewallpaper.diwali.WallpaperHost.*;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShubhLiveWallTest {
	/**
	 * Every MediaPlayer created during a test lands here in creation order, so a test can count
	 * the sounds played.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	private ShubhLiveWall service;
	private ShubhLiveWall.WallpaperEngine engine;
	private Canvas canvas;

	private void startShown() {
		// Set before binding so that no player created afterwards goes unrecorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		service = bind();
		engine = (ShubhLiveWall.WallpaperEngine) service.onCreateEngine();
		canvas = show(engine);
	}

	@Test
	public void startsWithAllFramesAndTheChosenBackground() {
		setBackground("4");
		startShown();
		assertEquals(12, service.cdFrames.size());
		assertEquals(27, service.fireFrames.size());
		assertTrue(shadowOf(service.fireFrames.get(26)).getDescription().contains("fire9"));
		// Background 4 is expected to be drawn from a 440-wide crop of its bitmap.
		awaitFrame(canvas, "taken from Rect(0, 0 - 440, 640)");

		// Frames drawn while the loaders have not yet filled the lists show the diya alone.
		service.cdFrames.clear();
		service.fireFrames.clear();
		// Releasing a finger with both lists empty must not fail, and the frame that follows has
		// to show the diya alone.
		release(engine, 100, 200);
		String frame = tick(canvas, 1);
		assertTrue(frame.contains("diya") && !frame.contains("cd") && !frame.contains("fire"));
	}

	@Test
	public void drawsAndTicksOnlyWhileVisible() {
		startShown();
		// The search text ties the first frame to the 480 x 800 canvas and background 1's 360-wide
		// crop.
		String frame = awaitFrame(canvas, "with height=800 and width=480 taken from Rect(0, 0 - 360, 640)");
		assertTrue(frame.contains("diya at (160,720)"));
		// cdIndex counts from 0 but the drawable names count from 1, so with cdIndex at 11 the
		// next frame is cd1.
		String next = "drawable/cd" + ((service.cdIndex + 1) % 12 + 1) + " at (180,605)";
		assertTrue(tick(canvas, 1).contains(next));

		engine.onVisibilityChanged(false);
		assertEquals("", tick(canvas, 3));
		engine.onVisibilityChanged(true);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 600, 1000);
		// After the resize the diya moves with the surface: both positions fit (width/2 - 80,
		// height - 80), giving 160,720 at 480 x 800 and 220,920 at 600 x 1000.
		assertTrue(tick(canvas, 1).contains("diya at (220,920)"));
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals("", tick(canvas, 3));
	}

	@Test
	public void releaseSetsOffABurstWithSound() {
		startShown();
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// A press alone starts no burst; only the release does.
		assertFalse(tick(canvas, 1).contains("fire"));
		release(engine, 100, 200);
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertTrue(tick(canvas, 1).contains("fire1 at (80,180)"));
		tick(canvas, 4);
		// The second release comes while the first burst is still running.
		release(engine, 300, 400);
		assertTrue(tick(canvas, 1).contains("fire3 at (250,350)"));
		assertTrue(tick(canvas, 20).contains("fire9"));
		assertFalse(tick(canvas, 1).contains("fire"));
		// WallpaperHost makes every sound last 300 ms, after which MusicPlayer's completion
		// listener releases the player, leaving it in END.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void preferenceChangesReachTheRunningEngine() {
		startShown();
		awaitFrame(canvas, "- 360, 640)");
		setBackground("3");
		awaitFrame(canvas, "- 420, 640)");
		setBackground("7");
		// Index 7 is expected to leave the crop from index 3 in place.
		assertTrue(tick(canvas, 3).contains("- 420, 640)"));

		service.getSharedPreferences(SplashActivity.prefsName, Context.MODE_PRIVATE).edit()
				.putBoolean(service.getString(R.string.preferences_effect_key), false).commit();
		release(engine, 100, 200);
		// With the effect preference off, a release creates no player.
		assertTrue(players.isEmpty());
	}

	@Test
	public void sampleSizeTakesTheSmallerRoundedRatio() {
		// The expected values match the smaller of the two ratios to 1080 x 1920, rounded. For
		// 2160 x 3840 both ratios are 2. For 3000 x 2000 the ratios are about 2.8 and 1.04, giving
		// 1. A side below the request, or -1, gives 1.
		assertEquals(1, sampleSize(-1, -1));
		assertEquals(2, sampleSize(2160, 3840));
		assertEquals(1, sampleSize(3000, 2000));
		assertEquals(1, sampleSize(1000, 4000));
	}

	private static int sampleSize(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return ShubhLiveWall.calculateInSampleSize(options, 1080, 1920);
	}

	@Test
	public void undecodableBackgroundLeavesYellow() {
		startShown();
		awaitFrame(canvas, "- 360, 640)");
		// With invalid image data disallowed, a stream that is not an image decodes to null, so
		// the background becomes null and the frame must open with a yellow fill.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertNull(service.decodeStreamScaled(new InputStream() {
			public int read() throws IOException {
				throw new IOException();
			}
		}, WIDTH, HEIGHT));
		ReflectionHelpers.setField(service, "background",
				service.decodeStreamScaled(new ByteArrayInputStream(new byte[3000]), WIDTH, HEIGHT));
		assertTrue(tick(canvas, 1).startsWith("draw color " + Color.YELLOW));
	}
}
