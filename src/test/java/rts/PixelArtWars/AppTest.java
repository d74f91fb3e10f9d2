/*
 * Robolectric tests drive the game through a Driver helper: one walks the title's back and finish
 * questions, the other draws a GridRenderer cursor and reads its pixels.
 */
package rts.PixelArtWars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void titleBackAsksAndFinishYesCloses() {
		Driver d = new Driver();
		assertEquals(0, d.game.state);
		assertFalse(d.game.isMenuOpen());

		// Back on the title opens the finish question (menuMode 4) without finishing the activity.
		d.back();
		assertEquals(4, d.game.menuMode);
		assertFalse(d.activity.isFinishing());
		d.dialog(10, 11, 7, 9.5f); // No
		assertFalse(d.game.isMenuOpen());

		d.stage(20, 20, 10, 16); // Finish
		assertEquals(4, d.game.menuMode);
		d.dialog(10, 11, 2, 9.5f); // Yes
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void cursorCoversOnlyTheSelectedRegion() {
		Driver d = new Driver();
		GridRenderer panel = new GridRenderer(d.game.resources, d.game.packageName, 40, 40, 4, 4);
		panel.createBase();
		panel.createOverlay();
		panel.allocateRegions(2);
		panel.fillRegion(1, 0, 2, 0, 1);
		// After a tap inside region 1, the pixel checks expect white beside the tapped point and
		// no cursor at points further right or below.
		panel.selectTileAt(5, 5);
		panel.drawCursor(null);
		assertEquals(Color.WHITE, panel.overlayBitmap.getPixel(15, 5));
		assertEquals(0, panel.overlayBitmap.getPixel(25, 5));
		assertEquals(0, panel.overlayBitmap.getPixel(5, 15));
	}
}
