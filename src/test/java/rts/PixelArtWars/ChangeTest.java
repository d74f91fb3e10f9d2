package rts.PixelArtWars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeTest {

	/** New game in slot 1, then Change; the 12x8 character select. */
	private Driver open() {
		Driver d = new Driver();
		d.openSlot(true, 1);
		d.bar(4, 3);
		assertEquals(4, d.game.state);
		return d;
	}

	private static void roster(Driver d, int k) {
		d.stage(12, 8, 2 * k, 1);
	}

	private static void party(Driver d, int k) {
		d.stage(12, 8, 2 * k, 4);
	}

	@Test
	public void placeUnlockedExcludeAndLockedStaysOut() {
		Driver d = open();
		d.game.charaUnlocked[6] = true; // as if a present had unlocked character 6
		d.stage(12, 8, 10, 0); // Next
		assertEquals(6, d.game.charaPage);
		roster(d, 0);
		assertEquals(1, d.game.selectedUnitSlot);
		party(d, 1);
		party(d, 2);
		assertEquals(9, d.game.selectedUnitSlot);
		d.stage(12, 8, 9, 7); // Exclude
		assertArrayEquals(new int[] { 0, 6, 36, 3, 4, 5 }, d.game.partyMembers[0]);

		roster(d, 1); // character 7 is locked
		assertEquals(0, d.game.selectedUnitSlot);
		party(d, 2);
		party(d, 3);
		assertArrayEquals(new int[] { 0, 6, 3, 36, 4, 5 }, d.game.partyMembers[0]);
	}

	@Test
	public void swapsCancelPagingAndTheLastMemberStays() {
		Driver d = open();
		int[] party = d.game.partyMembers[0];
		roster(d, 0); // character 0, already in slot 0
		party(d, 3);
		assertArrayEquals(new int[] { 3, 1, 2, 0, 4, 5 }, party);
		party(d, 1);
		party(d, 4);
		assertArrayEquals(new int[] { 3, 4, 2, 0, 1, 5 }, party);

		party(d, 5);
		d.stage(12, 8, 1, 7); // Cancel
		assertEquals(0, d.game.selectedUnitSlot);

		// A roster pick does not survive paging: Prev wraps to page 30, all locked.
		roster(d, 2);
		d.stage(12, 8, 1, 0);
		assertEquals(30, d.game.charaPage);
		assertEquals(0, d.game.selectedUnitSlot);
		d.stage(12, 8, 10, 0);
		assertEquals(0, d.game.charaPage);

		for (int k = 0; k < 6; k++) {
			party(d, k);
			d.stage(12, 8, 9, 7);
		}
		assertArrayEquals(new int[] { 36, 36, 36, 36, 36, 5 }, party);
		d.bar(4, 1);
		d.stage(20, 30, 10, 6); // sub-stage 1
		assertEquals(1, d.game.deployLimit);
	}

	@Test
	public void abilityShowsTheCharacterAndOkCloses() {
		Driver d = open();
		party(d, 2);
		d.stage(12, 8, 5, 7); // Ability
		assertEquals(2, d.game.menuMode);
		d.dialog(10, 22, 5, 19); // OK
		assertEquals(0, d.game.menuMode);
		assertEquals(4, d.game.state);

		d.game.charaUnlocked[35] = true; // as if a present had unlocked the last character
		d.stage(12, 8, 1, 0); // Prev, to page 30
		roster(d, 5);
		d.stage(12, 8, 5, 7);
		assertEquals(2, d.game.menuMode);
	}
}
