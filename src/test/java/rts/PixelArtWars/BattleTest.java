/*
 * Robolectric tests either play real battles, by tapping through Driver and idling the main looper
 * where each 50 ms is one tick, or place units by hand on a cleared field with a do-nothing enemy
 * script and call the AI directly. They check deploy and energy rules, melee, shots, buffs,
 * spawning, castle damage, end results and the script opcodes.
 */
package rts.PixelArtWars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BattleTest {

	private Driver d;
	private BattleView g;

	/** A new game in data 1, then sub-stage 1 of stage 0. */
	private void start() {
		d = new Driver();
		g = d.game;
		d.openSlot(true, 1);
		// Page 12 is shown first, so the sub-stage's rank lands in stageRanks[11].
		d.stage(20, 30, 10, 7);
		assertEquals(2, g.state);
	}

	/** A battle with an empty field, for placing units by hand. */
	private void field() {
		start();
		// Clearing unitCount and the grid drops whatever was deployed at the start, so slots count
		// from 0.
		g.unitCount = 0;
		for (int[] row : g.grid) {
			Arrays.fill(row, 0);
		}
		g.script = new EventScript(); // all zeros: loops on row 0 and deploys nothing
		g.unitTypes[1] = g.unitTypes[0]; // the enemy gets the player's unit types
	}

	/** Places a unit that waits about six seconds before it acts by itself. */
	private GameUnit put(int row, int col, int team, int type) {
		g.spawnUnit(row, col, team, type);
		// 127 is the largest byte cooldown, 127 ticks, so short idles never make the unit act.
		g.moveCooldowns[g.grid[row][col] - 1] = 127;
		return g.units[g.grid[row][col] - 1];
	}

	/**
	 * Calls the AI at once, whatever the cooldown.
	 */
	private void act(GameUnit unit) {
		g.battleAi.act(unit.slotIndex, g.unitCount);
	}

	/**
	 * After the first OK, the type in party slot 5 and the castle should each hold the share; the
	 * second OK returns to stage select.
	 */
	private void okThroughResults(int points) {
		assertEquals(1, g.menuMode);
		d.dialog(10, 11, 5, 9.5f); // OK
		assertEquals(3, g.menuMode);
		assertEquals(points, g.unitTypes[0][g.partyMembers[0][5]].points);
		assertEquals(points, g.teamStates[0].points);
		d.dialog(12, 22, 6, 20); // OK
		assertEquals(1, g.state);
		assertEquals(0, g.menuMode);
	}

	@Test
	public void deployedUnitsWinAndTheWinIsCreditedAndRanked() {
		start();
		assertEquals(g.teamStates[1].maxHp * 10, g.teamStates[1].hp);
		assertEquals(g.teamStates[0].initialCapacity, g.energy[0]);
		// Bar region 1 deploys party slot 0 onto row 0 at its cost.
		d.bar(6, 1);
		int i = 0;
		while (g.units[i].team != 0) {
			i++;
		}
		GameUnit first = g.units[i];
		assertEquals(0, first.row);
		assertEquals(g.partyMembers[0][0], first.type);
		assertEquals(g.teamStates[0].initialCapacity - g.unitTypes[0][first.type].cost, g.energy[0]);

		g.teamStates[1].hp = 1; // a weak enemy castle: the first base hit wins
		// Each round deploys the next party slot and idles 400 ms (eight ticks), until a unit
		// reaches the enemy base.
		for (int s = 0; s < 200 && !g.battleOver; s++) {
			d.bar(6, 1 + s % 6);
			Driver.idle(400);
		}
		assertEquals(0, g.teamStates[1].hp);
		// Winning sub-stage 1 gives rank 1 and 100 points, which is 16 each across six.
		assertEquals(1, g.stageRanks[11]);
		assertEquals(1, g.energyCount);
		assertEquals(6, g.deployLimit);
		assertTrue(g.resultPoints / 6 > 0);
		okThroughResults(g.resultPoints / 6);
	}

	@Test
	public void backGivesUpAsALossThroughTheSameResults() throws Exception {
		start();
		// Reflection reads MusicPlayer's private player, so the battle music's end can be checked
		// after the switch to the title music.
		Field player = MusicPlayer.class.getDeclaredField("player");
		player.setAccessible(true);
		MediaPlayer battleMusic = (MediaPlayer) player.get(g.music);
		// Back during a battle counts as a loss: 20 points, 3 each across six, with no rank and no
		// win count.
		d.back();
		assertTrue(g.battleOver);
		int tick = g.tick;
		Driver.idle(500);
		// No tick runs once the battle is over.
		assertEquals(tick, g.tick);
		assertEquals(0, g.stageRanks[11]);
		assertEquals(0, g.energyCount);
		okThroughResults(g.resultPoints / 6);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(battleMusic).getState()); // the title music took its place
	}

	@Test
	public void deployNeedsEnergyWhichGrowsToItsCapAndTheEnemyFollowsItsScript() {
		field();
		g.energy[0] = 9; // type 0 costs 10
		d.bar(6, 1);
		assertEquals(0, g.unitCount);
		assertEquals(9, g.energy[0]);
		g.energy[0] = 10;
		d.bar(6, 1);
		assertEquals(1, g.unitCount);
		assertEquals(0, g.energy[0]);
		g.energy[0] = g.teamStates[0].capacityMax - 1;
		// 500 ms is ten ticks, so exactly one refill, clamped at capacityMax.
		Driver.idle(500);
		assertEquals(g.teamStates[0].capacityMax, g.energy[0]);

		byte[] raw = new byte[150];
		raw[1] = 4; // pick column 9 or 10
		raw[3] = 2;
		raw[6] = 1; // deploy type 0
		raw[12] = 2; // then loop on row 2
		g.script.loadScript(raw);
		// Enemy energy of 20 covers the type-0 cost of 10 and leaves 10.
		g.energy[1] = 20;
		Driver.idle(100);
		GameUnit foe = g.units[1];
		assertEquals(1, foe.team);
		assertEquals(19, foe.row);
		assertTrue(foe.column == 9 || foe.column == 10);
		assertEquals(10, g.energy[1]);
	}

	@Test
	public void meleeHitsTheOnlyAdjacentEnemyElseStepsForwardOrAside() {
		field();
		GameUnit unit = put(5, 5, 0, 0), foe = put(6, 5, 1, 0);
		put(5, 6, 1, 7); // type 7 is never a target
		act(unit);
		// Type 0 hits the one adjacent enemy for 6, taking it from 30 to 24.
		assertEquals(24, foe.hp);
		foe.hp = 6;
		act(unit);
		assertFalse(foe.alive);
		assertEquals(0, g.grid[6][5]);
		// With the foe gone, the unit steps forward into its cell.
		act(unit);
		assertEquals(6, unit.row);
		assertEquals(unit.slotIndex + 1, g.grid[6][5]);

		GameUnit enemy = put(10, 10, 1, 0);
		act(enemy);
		// An enemy steps toward row 0, from 10 to 9.
		assertEquals(9, enemy.row);
		GameUnit blocked = put(10, 15, 0, 0);
		put(11, 15, 0, 0);
		// Blocked ahead by an ally, the unit steps one column aside.
		act(blocked);
		assertEquals(10, blocked.row);
		assertEquals(1, Math.abs(blocked.column - 15));
	}

	@Test
	public void shotsFlyACellATickToTheFirstEnemyAndHealShotsToTheFirstAlly() {
		field();
		GameUnit archer = put(2, 5, 0, 1), ally = put(4, 5, 0, 0), foe = put(8, 5, 1, 0);
		GameUnit medic = put(2, 10, 0, 14), foe2 = put(4, 10, 1, 0), hurt = put(6, 10, 0, 0);
		hurt.hp = 1;
		act(archer);
		act(medic);
		assertEquals(2, g.shots.size());
		// The archer's shot needs six ticks from row 2 to row 8 and passes the ally on row 4:
		// after five ticks nothing, after six 4 damage.
		Driver.idle(250);
		assertEquals(30, foe.hp);
		Driver.idle(50);
		assertEquals(26, foe.hp);
		assertEquals(30, ally.hp);
		assertEquals(30, foe2.hp);
		// The medic's heal shot passes the enemy on row 4 and heals the ally on row 6 by 5.
		assertEquals(6, hurt.hp);
		assertTrue(g.shots.isEmpty());

		GameUnit healer = put(10, 5, 0, 2), near = put(10, 6, 0, 0);
		near.hp = 23; // below 4/5 of 30
		act(healer);
		// The healer heals a neighbour below 4/5 of its maxHp (24 of 30); at 27 it stops.
		assertEquals(27, near.hp);
		act(healer);
		assertEquals(27, near.hp);
	}

	@Test
	public void buffersBuffTheirNeighboursForTenTicksAndSpawnersCopyThemselves() {
		field();
		GameUnit power = put(10, 5, 0, 26), p = put(11, 6, 0, 0);
		GameUnit guard = put(10, 10, 0, 27), q = put(11, 11, 0, 0);
		GameUnit support = put(10, 15, 0, 28), r = put(11, 16, 0, 0);
		r.hp = 1;
		act(power);
		act(guard);
		act(support);
		assertEquals(5, p.powerBonus);
		// The power buffer raises its neighbour by 5, not itself.
		assertEquals(0, power.powerBonus);
		assertEquals(5, q.guardBuffAmount);
		Driver.idle(50);
		assertEquals(5, q.defense);
		// Support heals 2 a tick: one tick gives 3 and ten ticks give 21; after 500 ms the power
		// and guard buffs are gone.
		assertEquals(3, r.hp);
		Driver.idle(450);
		assertEquals(0, p.powerBonus);
		assertEquals(0, q.defense);
		assertEquals(21, r.hp);

		GameUnit spawner = put(5, 5, 1, 3);
		int count = g.unitCount;
		XorShiftRandom.x = 0; // with w the next draw is 0: spawnOrFight's 1 in 16 spawn
		XorShiftRandom.w = 0;
		act(spawner);
		GameUnit child = g.units[count];
		assertEquals(count + 1, g.unitCount);
		assertEquals(3, child.type);
		assertEquals(1, child.team);
		// The copy lands on a cell next to the spawner.
		assertEquals(1, Math.abs(child.row - 5) + Math.abs(child.column - 5));
	}

	@Test
	public void baseHitsDamageTheCastleAndTheLastOneEndsTheBattle() {
		field();
		GameUnit foe = put(0, 5, 1, 0), unit = put(19, 5, 0, 0), mason = put(10, 10, 0, 29);
		g.teamStates[0].hp = 499;
		act(mason);
		// The type-29 unit heals its own castle by 1.
		assertEquals(500, g.teamStates[0].hp);
		act(foe);
		// An enemy on row 0 hits the player's castle for its attack, 6.
		assertEquals(494, g.teamStates[0].hp);
		g.stageRanks[11] = 3; // a higher rank won before stays
		g.teamStates[1].hp = 6;
		act(unit);
		assertEquals(0, g.teamStates[1].hp);
		assertTrue(g.battleOver);
		assertEquals(1, g.menuMode);
		// The win keeps the higher rank 3 and still adds to energyCount.
		assertEquals(3, g.stageRanks[11]);
		assertEquals(1, g.energyCount);
	}

	@Test
	public void unitDamageAndHealRules() {
		field();
		GameUnit a = put(5, 5, 0, 0), b = put(5, 6, 1, 0), wall = put(8, 8, 1, 16);
		a.powerBonus = 2;
		b.defense = 3;
		a.attackScaled(b);
		assertEquals(5, b.hp);
		b.hp = 30;
		a.attackUnit(b);
		// attackUnit deals attack plus powerBonus less defense: 6 + 2 - 3 = 5.
		assertEquals(25, b.hp);
		a.attackUnit(wall);
		a.attackScaled(wall);
		// Type 16 takes no damage from either attack.
		assertEquals(60, wall.hp);
		b.takeDamage(3);
		// With defense 3, a hit of 3 does nothing and a hit of 4 does 1.
		assertEquals(25, b.hp);
		b.takeDamage(4);
		assertEquals(24, b.hp);
		b.hitWithEffect(99, 24); // would kill: full hp on the other team instead
		assertEquals(30, b.hp);
		assertEquals(0, b.team);
		b.hp = 20;
		a.healHalf(b);
		assertEquals(24, b.hp);
		a.healAlly(b);
		assertEquals(30, b.hp);
		b.hp = 20;
		// Healing stops at maxHp.
		b.heal(11);
		assertEquals(30, b.hp);
		b.hitWithEffect(99, 0);
		assertFalse(b.alive);
		// A kill clears the unit's cell.
		assertEquals(0, g.grid[5][6]);

		GameUnit ghost = put(12, 12, 0, 18);
		// Type 18 rises when its death timer runs out.
		ghost.takeDamage(99);
		assertFalse(ghost.alive);
		ghost.deathTimer = 1; // the last tick of waiting to rise
		Driver.idle(50);
		assertTrue(ghost.alive);
		assertEquals(30, ghost.hp);
		assertEquals(ghost.slotIndex + 1, g.grid[12][12]);
	}

	@Test
	public void eventScriptOpcodes() {
		// Each row is five bytes at offset i * 5 of a 150-byte script; its first byte is what
		// currentValue reports.
		byte[][] rows = { { 5, 1, 7 }, // 0: deploy type 7
				{ 0, 0, 3 }, // 1: jump to 3
				{ 0, 9 }, // 2: unknown, stays
				{ 0, 3, 5, 4, 2 }, // 3: tick 500 or more to 4, else 2
				{ 0, 2, 127, 5 }, // 4: always to 5
				{ 0, 2, -1, 0, 6 }, // 5: never to 0, so 6
				{ 0, 4, 0, 2 }, // 6: active, column 9 or 10
				{ 0, 4, -1 } }; // 7: inactive
		byte[] raw = new byte[150];
		for (int i = 0; i < rows.length; i++) {
			System.arraycopy(rows[i], 0, raw, i * 5, rows[i].length);
		}
		EventScript s = new EventScript();
		s.loadScript(raw);
		assertEquals(5, s.currentValue());
		assertEquals(7, s.execute(0));
		assertEquals(-1, s.execute(0));
		assertEquals(3, s.pc);
		s.execute(499);
		s.execute(499);
		assertEquals(2, s.pc);
		s.pc = 3;
		s.execute(500);
		s.execute(0);
		s.execute(0);
		assertEquals(6, s.pc);
		s.execute(0);
		assertTrue(s.active);
		assertTrue(s.deployColumn == 9 || s.deployColumn == 10);
		s.execute(0);
		assertFalse(s.active);
		assertEquals(8, s.pc);
		s.reset();
		s.clampFirstColumn((byte) 3);
		// After reset the current value is row 0's again, clamped from 5 to 3.
		assertEquals(3, s.currentValue());
	}
}
