package zallavel.livewallpaper.diwali;

/**
 * Holds the name of the shared preferences file that ShubhWallSetting writes and the wallpaper
 * engine listens on.
 */
public class SplashActivity {
	public static final String prefsName = "diwali_wallpaper_prefs";
}
