/*
 * Loads one raw sound, found by name, into a SoundPool with a single stream, and plays it at the
 * given volume on both channels.
 */
package rts.PixelArtWars;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundEffect
{
	private Context context = null;
	private SoundPool soundPool;
	int soundId;

	SoundEffect(Context context, String resourceName){
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		this.context = context;
		soundId = soundPool.load(this.context, this.context.getResources().getIdentifier(resourceName, "raw", this.context.getPackageName()), 0);
	}
	
	public void playSound(float volume){
		// Priority 1, no loop, normal rate.
		soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
	}
}
