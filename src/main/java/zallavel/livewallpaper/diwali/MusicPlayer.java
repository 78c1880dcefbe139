package zallavel.livewallpaper.diwali;

import android.content.Context;
import android.media.MediaPlayer;

public class MusicPlayer {
	/**
	 * Plays a raw sound resource once and releases the player when the sound ends. Nothing plays
	 * when the media framework cannot open the resource.
	 */
	public static void playSound(Context context, int resourceID)
	{
		MediaPlayer player = MediaPlayer.create(context, resourceID);
		if (player == null)
			return;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				mp.release();
			}
		});
		player.start();
	}
}
