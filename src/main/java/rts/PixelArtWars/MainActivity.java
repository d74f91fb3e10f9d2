/*
 * Sets up a fullscreen portrait activity that holds an ad banner and a BattleView. It routes the
 * back key by the view's state and passes pause, resume and destroy on to the ad. The game view's
 * height is the screen height minus the banner's 50 density-independent pixels.
 */
package rts.PixelArtWars;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {

	BattleView gameView;
	LinearLayout baseLayout;
	int densityDpi = 0;
	int screenHeight = 0;
	int screenWidth = 0;
	boolean ready = false;

	float density;

	private AdView adView;
	LinearLayout adContainer;

	private void gcAndSleep(int n) {
		System.gc();
		sleep(n);
	}

	/**
	 * The game is stopped before finish, with a garbage collection and a 10 ms pause between the
	 * two.
	 */
	public void exitGame() {
		gameView.stopGame();
		gcAndSleep(10);
		finish();
	}

	/**
	 * wait needs the object's monitor, so the method is synchronized. An interrupt ends the wait
	 * early without any notice.
	 */
	public synchronized void sleep(long n) {

		try {
			this.wait(n);
		} catch (InterruptedException e) {

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is handled here, and it is always consumed, so the default
		// back action never runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (gameView == null)
				return true;
			// While a menu is open, back does nothing.
			if (gameView.isMenuOpen())
				return true;
			// State 2 stops the game and finishes, states 1, 3, 4 and 5 return to the title, and
			// any other state shows the finish prompt.
			if (gameView.state == 2) {
				gameView.stopAndFinish();
			} else if (gameView.state == 1) {
				gameView.backToTitle();
			} else if (gameView.state == 3) {
				gameView.backToTitle();
			} else if (gameView.state == 4) {
				gameView.backToTitle();
			} else if (gameView.state == 5) {
				gameView.backToTitle();
			} else {
				gameView.showFinishApp();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Display disp = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		densityDpi = metrics.densityDpi;
		density = metrics.density;

		setContentView(R.layout.activity_main);

		adView = new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		adContainer = (LinearLayout) findViewById(R.id.layout_ad);
		adContainer.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		baseLayout = (LinearLayout) findViewById(R.id.base);
		// 50 dp is taken off the height to leave room for the BANNER ad size.
		gameView = new BattleView(this, getPackageName(), screenWidth,
				screenHeight - (int) (50.0f * density), this);

		baseLayout.addView(gameView);

	}

	@Override
	public void onDestroy() {
		// Waits 300 ms after a garbage collection, then destroys the ad view before the superclass
		// teardown.
		gcAndSleep(300);
		if (adView != null)
			adView.destroy();
		super.onDestroy();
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

}
