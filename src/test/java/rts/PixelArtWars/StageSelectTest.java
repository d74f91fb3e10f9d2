package rts.PixelArtWars;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StageSelectTest {

	@Test
	public void arrowsPageInOrderAndLevelDialogSetsDifficulty() {
		Driver d = new Driver();
		d.openSlot(true, 1);
		BattleView g = d.game;
		assertEquals(1, g.state);
		assertEquals(12, g.page);
		// Ranks as winning would leave them (too long to play): every page cleared to 5.
		Arrays.fill(g.stageRanks, 5);
		g.stageRanks[0] = 16;
		g.stageRanks[1] = 15;
		g.stageRanks[2] = 10;
		d.bar(4, 1); // Battle redraws the page

		d.stage(20, 30, 1, 17); // "<" is hidden on the first page
		assertEquals(12, g.page);
		// Pages 12, 1, 2, 3 with ranks 5, 16, 15, 10 offer 2, 5, 4 and 3 levels.
		int[] pages = { 12, 1, 2, 3 }, levels = { 2, 5, 4, 3 };
		for (int i = 0; i < 4; i++) {
			assertEquals(pages[i], g.page);
			d.stage(20, 30, 17, 2);
			assertEquals(levels[i], g.menus.menuPanel.tilesX);
			d.dialog(levels[i], 11, levels[i] - 1, 9.5f);
			assertEquals(levels[i], g.difficulty);
			assertEquals(0, g.menuMode);
			d.stage(20, 30, 18, 17);
		}
		for (int p = 4; p <= 11; p++) {
			assertEquals(p, g.page);
			d.stage(20, 30, 18, 17);
		}
		assertEquals(11, g.page); // EX is the last page: no ">"
		d.stage(20, 30, 1, 17);
		d.stage(20, 30, 1, 17);
		assertEquals(9, g.page);
		for (int p = 9; p > 0; p--) {
			d.stage(20, 30, 1, 17);
		}
		assertEquals(12, g.page);
		assertEquals(1, g.state);
	}
}
