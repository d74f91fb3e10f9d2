/*
 * Starts MainActivity under Robolectric and replays a script of commands, one per line, from the
 * file named by the play.script property (play.txt by default). Lines are trimmed; blank lines and
 * those starting with # are skipped, and any other unrecognized line stops the run with an
 * exception. tap sends a down and an up at one point, key BACK presses the back key, wait idles
 * the main looper for the given milliseconds, and shot writes the game view as a PNG under the
 * play.out directory (shots by default). Every tap or key is followed by 100 ms of looper time, so
 * the game handles it before the next command.
 */
package rts.PixelArtWars;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

// Starts the app under Robolectric and plays a command file (see README.md).
// Not a *Test name, so plain `mvn test` leaves it out.
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws IOException {
		// Each track reports an hour's length, so looping music does not keep posting work to the
		// looper.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(100);
		File out = new File(System.getProperty("play.out", "shots"));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script", "play.txt")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			// Words are split on runs of whitespace, and each command needs its exact word count,
			// so "tap 10" is rejected.
			String[] w = line.split("\\s+");
			if (w[0].equals("tap") && w.length == 3) {
				float x = Float.parseFloat(w[1]), y = Float.parseFloat(w[2]);
				touch(activity.gameView, MotionEvent.ACTION_DOWN, x, y);
				touch(activity.gameView, MotionEvent.ACTION_UP, x, y);
				idle(100);
			} else if (w[0].equals("key") && w.length == 2 && w[1].equals("BACK")) {
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				idle(100);
			} else if (w[0].equals("wait") && w.length == 2) {
				idle(Long.parseLong(w[1]));
			} else if (w[0].equals("shot") && w.length == 2) {
				shot(activity.gameView, new File(out, w[1] + ".png"));
			} else {
				throw new IllegalArgumentException("unknown command: \"" + line
						+ "\" (expected tap X Y, key BACK, wait MS or shot NAME)");
			}
		}
		// An activity that finished during the script is only reported; the run still passes.
		if (activity.isFinishing())
			System.out.println("activity finished");
	}

	/**
	 * Runs the main looper tasks that fall due within ms of simulated time.
	 */
	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Down and up share the current uptime; the event is recycled once the view has handled it.
	 */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * The bitmap takes the view's current size; PNG is lossless, so the quality of 100 has no
	 * effect.
	 */
	static void shot(View view, File file) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (OutputStream os = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println(file.getPath());
	}
}
