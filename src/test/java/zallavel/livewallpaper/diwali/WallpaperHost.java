package zallavel.livewallpaper.diwali;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.Preference;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does the host's part for the wallpaper under Robolectric, as the system and its
 * wallpaper picker would, and prints what the wallpaper draws and what its settings screen shows.
 * Run it with {@code mvn -q test -Dtest=WallpaperHost}; the tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	/** Binds the service as the system does and waits for its frame loaders to finish. */
	static ShubhLiveWall bind() {
		// The media framework's part: every sound it is given lasts 300 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShubhLiveWall service = Robolectric.buildService(ShubhLiveWall.class).create().bind().get();
		await(() -> service.cdFrames.size() == 12 && service.fireFrames.size() == 27);
		return service;
	}

	/** Gives the engine a WIDTH x HEIGHT surface, allows drawing and makes it visible. */
	static Canvas show(ShubhLiveWall.WallpaperEngine engine) {
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		Canvas canvas = holder.getSurface().lockCanvas(null);
		holder.getSurface().unlockCanvasAndPost(canvas);
		shadowOf(canvas).setWidth(WIDTH);
		shadowOf(canvas).setHeight(HEIGHT);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
		engine.onVisibilityChanged(true);
		return canvas;
	}

	/** Lets the given number of 18 ms ticks pass and returns what the last one drew. */
	static String tick(Canvas canvas, int ticks) {
		for (int i = 0; i < ticks; i++) {
			shadowOf(canvas).resetCanvasHistory();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(18));
		}
		return shadowOf(canvas).getDescription();
	}

	/** Ticks until a frame shows the given text; backgrounds load on threads of their own. */
	static String awaitFrame(Canvas canvas, String text) {
		String[] frame = {""};
		await(() -> (frame[0] = tick(canvas, 1)).contains(text));
		return frame[0];
	}

	static void await(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void release(ShubhLiveWall.WallpaperEngine engine, int x, int y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void setBackground(String index) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences(SplashActivity.prefsName, Context.MODE_PRIVATE).edit()
				.putString(context.getString(R.string.preferences_bgimage_key), index).commit();
	}

	/** The settings activity that the picker opens, as the wallpaper's description names it. */
	static Intent settingsIntent() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WallpaperInfo info = new WallpaperInfo(context, context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		return new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
	}

	@Test
	public void start() throws Exception {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> System.out.println("== explosion sound played"));
		ShubhLiveWall service = bind();
		ShubhLiveWall.WallpaperEngine engine = (ShubhLiveWall.WallpaperEngine) service.onCreateEngine();
		Canvas canvas = show(engine);
		System.out.println("== first frame, background 1 (k0):\n" + awaitFrame(canvas, "- 360, 640)"));
		System.out.println("== a tick later:\n" + tick(canvas, 1));
		release(engine, 100, 200);
		System.out.println("== finger released at (100,200):\n" + tick(canvas, 1));
		System.out.println("== 12 ticks later:\n" + tick(canvas, 12));
		setBackground("3");
		System.out.println("== background preference set to 3 (k3):\n" + awaitFrame(canvas, "- 420, 640)"));
		ShubhWallSetting settings = Robolectric.buildActivity(ShubhWallSetting.class, settingsIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== settings screen " + settings.getComponentName().getClassName() + ":");
		for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
			Preference preference = settings.getPreferenceScreen().getPreference(i);
			System.out.println(preference.getTitle() + " (" + preference.getKey() + "): "
					+ preference.getSharedPreferences().getAll().get(preference.getKey()));
		}
	}
}
