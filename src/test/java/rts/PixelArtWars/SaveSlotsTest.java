/*
 * Covers what a save slot keeps and the byte formats under it. The first test starts a new game
 * that clears leftovers, saves values set directly, then opens a second activity in the same test
 * whose Continue finds slot 3 empty and slot 2 filled. The others check IntByteCodec's
 * little-endian bytes, the 44-byte layout that PlayerState and EconomyState both load and write,
 * and AssetLoader's tables cut by big-endian lengths.
 */
package rts.PixelArtWars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveSlotsTest {

	@Test
	public void startSaveAndContinueKeepTheSlotAndAnEmptySlotShowsANotice() {
		Driver d = new Driver();
		BattleView g = d.game;
		// Start opens the slot dialog (menuMode 2); Back closes it and stays on the title.
		d.stage(20, 20, 10, 12); // Start
		assertEquals(2, g.menuMode);
		d.dialog(3, 22, 1, 20); // Back
		assertEquals(0, g.menuMode);
		assertEquals(0, g.state);
		g.stageRanks[3] = 5; g.energyCount = 9; g.difficulty = 3; // leftovers of an earlier game
		d.openSlot(true, 2);
		// A new game goes to stage select with the castle, unit types, party and unlocks from the
		// tables, and clears ranks, presents and difficulty.
		assertEquals(1, g.state);
		assertEquals(0, g.menuMode);
		// chara1 starts with the castle 50, 3, 100, 40; chara2 ends with type 35: 40, 12, 8, 35.
		PlayerState castle = g.teamStates[0];
		assertEquals(50, castle.maxHp);
		assertEquals(40, castle.initialCapacity);
		assertArrayEquals(new int[] { 9, 0, 9, 9 }, castle.prices);
		assertEquals(0, castle.points);
		EconomyState last = g.unitTypes[0][35];
		assertArrayEquals(new int[] { 40, 12, 8, 35, 0 },
				new int[] { last.maxHp, last.attack, last.speed, last.cost, last.points });
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5 }, g.partyMembers[0]);
		assertTrue(g.charaUnlocked[5]);
		assertFalse(g.charaUnlocked[6]);
		assertArrayEquals(new int[12], g.stageRanks);
		assertEquals(0, g.energyCount);
		assertEquals(1, g.difficulty);

		// What a slot holds, set directly as if earned in play.
		castle.points = 100000;
		last.points = 70000;
		g.partyMembers[0][5] = 35;
		g.charaUnlocked[35] = true;
		g.stageRanks[11] = 16;
		g.energyCount = 300;
		g.bgmVolume = 80;
		// Save stays on the option screen, with a menu still open.
		d.bar(4, 4); // Option
		d.stage(2, 7, 0, 1); // Save
		assertEquals(5, g.state);
		assertTrue(g.isMenuOpen());

		// The second activity sees only what the first one saved.
		Driver d2 = new Driver();
		BattleView g2 = d2.game;
		// Continue on an empty slot shows a notice and stays on the title.
		d2.openSlot(false, 3);
		assertEquals(0, g2.state);
		assertEquals(5, g2.menuMode); // the notice, not the load menu (1)
		d2.dialog(10, 11, 5, 10); // OK
		assertEquals(0, g2.menuMode);
		d2.openSlot(false, 2);
		assertEquals(1, g2.state);
		assertEquals(0, g2.menuMode);
		assertEquals(2, g2.slot);
		assertEquals(100000, g2.teamStates[0].points);
		assertEquals(50, g2.teamStates[0].maxHp);
		assertEquals(70000, g2.unitTypes[0][35].points);
		assertEquals(35, g2.unitTypes[0][35].cost);
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 35 }, g2.partyMembers[0]);
		assertTrue(g2.charaUnlocked[35]);
		assertFalse(g2.charaUnlocked[34]);
		assertEquals(16, g2.stageRanks[11]);
		assertEquals(300, g2.energyCount);
		assertEquals(80, g2.bgmVolume);
	}

	@Test
	public void intByteCodecIsLittleEndianUnsignedAndDropsHighBytes() {
		byte[] b = new byte[5];
		// Three bytes from offset 1 keep 78 56 34, lowest first; the top byte 12 is dropped.
		IntByteCodec.writeLittleEndian(0x12345678, b, 3, 1);
		assertArrayEquals(new byte[] { 0, 0x78, 0x56, 0x34, 0 }, b);
		assertEquals(0x345678, IntByteCodec.readLittleEndian(b, 3, 1));
		// Two bytes from offset 1 give 0x5678.
		assertEquals(0x5678, IntByteCodec.readLittleEndian(b, 2, 1));
		byte[] high = { (byte) 0xFF, (byte) 0x80 };
		// Bytes read as unsigned: 0xFF and 0x80 give 0x80FF, not a negative value.
		assertEquals(0x80FF, IntByteCodec.readLittleEndian(high, 2, 0));
		assertEquals(0x80, IntByteCodec.readLittleEndian(high, 1, 1));
		// All four bytes of -2 are written, so it reads back as -2.
		IntByteCodec.writeLittleEndian(-2, b, 4, 0);
		assertArrayEquals(new byte[] { -2, -1, -1, -1, 0 }, b);
		assertEquals(-2, IntByteCodec.readLittleEndian(b, 4, 0));
	}

	@Test
	public void castleAndUnitTypeBytesFollowOneLayoutBothWays() {
		// Bytes 1 to 44 make each field's value show its offsets.
		byte[] bytes = new byte[44];
		for (int i = 0; i < 44; i++) {
			bytes[i] = (byte) (i + 1);
		}
		PlayerState castle = new PlayerState();
		castle.load(bytes);
		// Three bytes each for the first four stats, four each for totalPoints and points, then
		// three for each of the four prices and four price steps: 12 + 8 + 24 = 44 bytes.
		assertArrayEquals(new int[] { 0x030201, 0x060504, 0x090807, 0x0C0B0A, 0x100F0E0D, 0x14131211 },
				new int[] { castle.maxHp, castle.capacitySpeed, castle.capacityMax,
						castle.initialCapacity, castle.totalPoints, castle.points });
		assertEquals(0x171615, castle.prices[0]);
		assertEquals(0x2C2B2A, castle.priceSteps[3]);
		assertArrayEquals(bytes, castle.toBytes());

		EconomyState type = new EconomyState();
		type.load(bytes);
		assertArrayEquals(new int[] { 0x030201, 0x060504, 0x090807, 0x0C0B0A, 0x100F0E0D, 0x14131211 },
				new int[] { type.maxHp, type.attack, type.speed, type.cost, type.totalPoints, type.points });
		assertEquals(0x171615, type.prices[0]);
		assertEquals(0x2C2B2A, type.priceSteps[3]);
		assertArrayEquals(bytes, type.toBytes());

		// A stat too big for its three bytes keeps only them.
		type.maxHp = 0x1000007;
		EconomyState loaded = new EconomyState();
		loaded.load(type.toBytes());
		// 0x1000007 keeps its low three bytes, 0x000007.
		assertEquals(7, loaded.maxHp);
	}

	@Test
	public void assetTablesReadLengthsBigEndianAndStopAtAZeroLength() {
		Application app = RuntimeEnvironment.getApplication();
		AssetLoader loader = new AssetLoader(app, app.getResources());
		int[] chara = loader.loadTables("chara1_len", "chara1");
		assertEquals(128, chara.length);
		assertArrayEquals(new int[] { 50, 3, 100, 40, 0, 0, 30, 6, 10, 10 },
				Arrays.copyOf(chara, 10));
		assertEquals(20, chara[94]); // 95 lengths of 1, the rest 0
		assertEquals(0, chara[95]);

		// stage12 begins 20, 2, 60, 20, 0: as lengths it cuts chara1 into values of 20, 2, 60 and
		// 20 bytes (an int keeps a value's last four), then stops before the 30 that follows.
		int[] cut = loader.loadTables("stage12", "chara1");
		assertArrayEquals(new int[] { 0x1404080F, 0x030F, 0x08140F19, 0, 0, 0, 0 },
				Arrays.copyOf(cut, 7));

		// Unlike the codec, bytesToInt reads big-endian and signed: FF is -1, and FF 01 is
		// 0xFFFFFF01, which is -255.
		assertEquals(-1, loader.bytesToInt(new byte[] { (byte) 0xFF }));
		assertEquals(-255, loader.bytesToInt(new byte[] { (byte) 0xFF, 0x01 }));

		// Missing assets give a table of 128 zeros and an "error" toast.
		assertArrayEquals(new int[128], loader.loadTables("none_len", "none"));
		assertEquals("error", ShadowToast.getTextOfLatestToast());
	}
}
