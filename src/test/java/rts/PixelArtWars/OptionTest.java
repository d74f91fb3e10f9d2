/*
 * Drives the option screen through taps: each test starts a new game in slot 1, opens Option from
 * the bottom bar, taps a cell of the 2x7 panel to open a dialog (a nonzero menuMode) and taps
 * cells inside it. The checks then read BattleView fields: presents spent from energyCount and
 * their treasures, bounded volume steps, the language and the strings it selects, settings saved
 * with the slot and restored by Continue, the return to title, and the store pages opened through
 * VIEW intents.
 */
package rts.PixelArtWars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OptionTest {

	/** New game in slot 1 with the given presents, then Option; the 2x7 option menu. */
	private Driver open(int presents) {
		Driver d = new Driver();
		d.openSlot(true, 1);
		// The present count is set before Option opens, so the panel is drawn with or without the
		// present button.
		d.game.energyCount = presents; // as if won in battles
		d.bar(4, 4);
		assertEquals(5, d.game.state);
		return d;
	}

	/**
	 * Chests sit five to a row in the 5x33 dialog, seven rows apart from row 9: chest 7 is column
	 * 2, row 1 * 7 + 9 = 16, and chest 14 is column 4, row 23.
	 */
	private static void chest(Driver d, int k) {
		d.dialog(5, 33, k % 5, k / 5 * 7 + 9);
	}

	@Test
	public void presentGivesItsTreasure() {
		Driver d = open(1);
		d.stage(2, 7, 1, 1);
		assertEquals(2, d.game.menuMode);
		// The copy keeps the treasure as it was before the tap, for the checks after it.
		int[] t = d.game.treasures[7].clone();
		int before = d.game.unitTypes[0][t[2]].points;
		chest(d, 7);
		assertEquals(7, d.game.menuMode);
		assertEquals(0, d.game.energyCount);
		// Kind 0 unlocks character t[1]; any other kind gives unit type t[2] (t[1] + 1) * 100
		// points, so grade 2 adds 300.
		if (t[0] == 0) {
			assertTrue(d.game.charaUnlocked[t[1]]);
		} else {
			assertEquals(before + (t[1] + 1) * 100, d.game.unitTypes[0][t[2]].points);
		}
		d.dialog(5, 33, 2, 29); // Decide
		assertEquals(0, d.game.menuMode);
		// With energyCount at 0 the present cell opens nothing.
		d.stage(2, 7, 1, 1); // no present left: no button
		assertEquals(0, d.game.menuMode);
	}

	@Test
	public void treasuresOfBothKinds() {
		Driver d = open(3);
		d.stage(2, 7, 1, 1);
		// Every treasure names an unlocked character in t[2] and keeps t[1] below 36 for a
		// character or below 5 for a grade.
		for (int[] t : d.game.treasures) {
			assertTrue(d.game.charaUnlocked[t[2]]);
			assertTrue(t[0] == 0 ? t[1] < 36 : t[1] < 5);
		}
		d.game.treasures[14] = new int[] { 0, 20, 0 }; // set: character 20
		chest(d, 14);
		assertTrue(d.game.charaUnlocked[20]);
		int[] grades = { 0, 4 };
		// Each pass closes the last result with Decide, reopens the presents and takes chest 0;
		// the two passes spend the two presents left after chest 14.
		for (int g : grades) {
			d.dialog(5, 33, 2, 29);
			d.stage(2, 7, 1, 1);
			d.game.treasures[0] = new int[] { 1, g, g }; // set: grade g for character g
			chest(d, 0);
		}
		// By the rule above, grade 4 adds 500 to character 4 and grade 0 adds 100 to character 0.
		assertTrue(d.game.unitTypes[0][4].points > d.game.unitTypes[0][0].points);
		assertTrue(d.game.unitTypes[0][0].points > 0);
		assertEquals(0, d.game.energyCount);
	}

	@Test
	public void volumeStepsWithinBounds() {
		Driver d = open(0);
		d.stage(2, 7, 0, 3);
		assertEquals(3, d.game.menuMode);
		// Row 1 raises the music by 10, row 2 lowers it; row 4 raises the effects by 10, row 5
		// lowers them.
		d.dialog(3, 8, 0, 1);
		assertEquals(60, d.game.bgmVolume);
		// Five more raises from 60 would pass 100, and the level stops there; the five lowers
		// leave the effects at 0.
		for (int i = 0; i < 5; i++) {
			d.dialog(3, 8, 0, 1);
			d.dialog(3, 8, 0, 5);
		}
		assertEquals(100, d.game.bgmVolume);
		assertEquals(0, d.game.sfxLevel);
		d.dialog(3, 8, 0, 2);
		d.dialog(3, 8, 0, 4);
		assertEquals(90, d.game.bgmVolume);
		assertEquals(10, d.game.sfxLevel);
		d.dialog(3, 8, 1, 7); // back
		assertEquals(0, d.game.menuMode);
	}

	@Test
	public void languageSwitchesTheStrings() {
		Driver d = open(0);
		d.stage(2, 7, 1, 3);
		d.dialog(10, 11, 2, 9.5f); // Japanese
		assertEquals(1, d.game.localeManager.languageId);
		assertEquals("バトル", d.game.context.getString(R.string.Battle));
		assertEquals(0, d.game.menuMode);
		d.stage(2, 7, 1, 3);
		d.dialog(10, 11, 7, 9.5f); // English
		assertEquals(2, d.game.localeManager.languageId);
		assertEquals("Battle", d.game.context.getString(R.string.Battle));
	}

	@Test
	public void settingsKeptWithTheSlotAndBackToTitle() {
		Driver d = open(0);
		// Music down 10, effects up 10 and Japanese go into the save; the changes made after it
		// are the opposite ones.
		d.stage(2, 7, 0, 3);
		d.dialog(3, 8, 0, 2);
		d.dialog(3, 8, 0, 4);
		d.dialog(3, 8, 1, 7);
		d.stage(2, 7, 1, 3);
		d.dialog(10, 11, 2, 9.5f);
		d.stage(2, 7, 0, 1); // save
		d.dialog(10, 11, 5, 9.5f);
		d.stage(2, 7, 0, 3);
		d.dialog(3, 8, 0, 1);
		d.dialog(3, 8, 0, 5);
		d.dialog(3, 8, 1, 7);
		d.stage(2, 7, 1, 3);
		d.dialog(10, 11, 7, 9.5f);

		// Row 5 asks first (menuMode 6); NO leaves the option screen open, OK goes back to the
		// title (state 0).
		d.stage(2, 7, 1, 5); // Back to title, NO
		assertEquals(6, d.game.menuMode);
		d.dialog(10, 11, 7, 9.5f);
		assertEquals(5, d.game.state);
		d.stage(2, 7, 1, 5);
		d.dialog(10, 11, 2, 9.5f); // OK
		assertEquals(0, d.game.state);
		// Continue restores the settings stored at save time, not the later ones.
		d.openSlot(false, 1);
		assertEquals(40, d.game.bgmVolume);
		assertEquals(60, d.game.sfxLevel);
		assertEquals(1, d.game.localeManager.languageId);
		assertEquals("バトル", d.game.context.getString(R.string.Battle));
	}

	@Test
	public void otherAppsOpenTheirStorePages() {
		Driver d = open(0);
		d.stage(2, 7, 0, 5);
		assertEquals(5, d.game.menuMode);
		// Row 7 opens the first app's page and row 14 the second; each tap starts one VIEW intent
		// with the URL from its string resource.
		for (int id : new int[] { R.string.maze_url, R.string.ice_url }) {
			d.dialog(10, 22, 5, id == R.string.maze_url ? 7 : 14);
			Intent intent = Shadows.shadowOf(d.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(d.game.context.getString(id), intent.getDataString());
		}
		d.dialog(10, 22, 5, 20); // back
		assertEquals(0, d.game.menuMode);
	}
}
