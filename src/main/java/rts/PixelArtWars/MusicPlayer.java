/*
 * Wraps one MediaPlayer for a raw resource looked up by name. load swaps in a new resource, and
 * playLooped restarts it from the beginning in a loop.
 */
package rts.PixelArtWars;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicPlayer
{
	private Context context = null;
	private MediaPlayer player;
	
	MusicPlayer(Context context, String resourceName){
		this.context = context;
		int resourceId = this.context.getResources().getIdentifier(resourceName, "raw", this.context.getPackageName());
		player = MediaPlayer.create(this.context, resourceId);
	}	
	
	public void release(){
		if(player != null){
			player.release();
		}
	}

	public void playLooped(float volume){
		if(player.isPlaying()){
			player.pause();
		}
		player.setVolume(volume, volume);
		// Exceptions from prepare are only printed, and looping, seeking and start still run.
		try {
			player.prepare();
		} catch (IllegalStateException e) {e.printStackTrace();} 
		  catch (IOException e) {e.printStackTrace();}
		player.setLooping(true);
		player.seekTo(0);
		player.start();
	}
	
	public void load(String name){
		// The old player is released before its replacement is created.
		release();
		int resourceId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		player = MediaPlayer.create(context, resourceId);
	}
	
}
