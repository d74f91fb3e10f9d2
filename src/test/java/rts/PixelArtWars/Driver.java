package rts.PixelArtWars;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts MainActivity and taps the game's panels by grid cell, as a player would. */
class Driver {

	final MainActivity activity;
	final BattleView game;

	Driver() {
		// A long track keeps the looping music from flooding the looper with messages.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		game = activity.gameView;
		idle(100);
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(100);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		game.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The centre of cell (cx, cy) of the square stage panel split into cols by rows. */
	void stage(int cols, int rows, float cx, float cy) {
		int w = game.screenWidth;
		tap((cx + 0.5f) * w / cols, (game.screenHeight - w) / 2 + (cy + 0.5f) * w / rows);
	}

	/** The centre of cell (cx, cy) of the dialog split into cols by rows. */
	void dialog(int cols, int rows, float cx, float cy) {
		int w = game.screenWidth * 7 / 8, h = game.screenWidth * 3 / 4;
		tap((game.screenWidth - w) / 2 + (cx + 0.5f) * w / cols,
				(game.screenHeight - h) / 2 + (cy + 0.5f) * h / rows);
	}

	/** Region i (from 1) of the bottom bar split into cols. */
	void bar(int cols, int i) {
		tap((i - 0.5f) * game.screenWidth / cols, game.screenHeight - game.screenWidth / 10);
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	/** Title Start (or Continue), then save slot 1 to 6. */
	void openSlot(boolean start, int slot) {
		stage(20, 20, 10, start ? 12 : 8);
		dialog(3, 22, (slot - 1) % 3, slot <= 3 ? 7 : 14);
	}
}
