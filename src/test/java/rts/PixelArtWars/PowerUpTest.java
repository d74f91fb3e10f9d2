/*
 * Tests the power-up screen and the step pricing behind it. The first test earns points by losing
 * a stage twice, buys maxHp and cost steps by tapping the 12x32 panel, switches to steps of ten,
 * then confirms a redistribution that refunds every step. The second calls simulate directly,
 * whose array gets the total price, the last step's price and the step count, and checks that
 * addPoints stops at 999999999.
 */
package rts.PixelArtWars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerUpTest {

	@Test
	public void buyStepAndRedistribute() {
		Driver d = new Driver();
		d.openSlot(true, 1);
		BattleView g = d.game;
		for (int i = 0; i < 2; i++) { // lose stage 0-1 twice: 20 points / 6 members each time
			d.stage(20, 30, 10, 7);
			d.back();
			d.dialog(10, 11, 4, 9.5f); // result OK
			d.dialog(12, 22, 6, 20); // cards OK
		}
		d.bar(4, 2);
		assertEquals(3, g.state);
		// Two losses of 20 / 6 = 3 points each leave the first party member's unit type with 6.
		EconomyState u = g.unitTypes[0][g.partyMembers[0][0]];
		assertEquals(6, u.points);
		int hp = u.maxHp, cost = u.cost, price = g.statCosts[0];
		d.stage(12, 32, 3, 12); // maxHp
		assertEquals(hp + 1, u.maxHp);
		assertEquals(6 - price, u.points);
		int left = u.points, price3 = g.statCosts[3];
		d.stage(12, 32, 9, 21); // cost
		assertEquals(cost - 1, u.cost);
		assertEquals(left - price3, u.points);
		left = u.points;
		// After two purchases the next maxHp step costs more than the points left.
		d.stage(12, 32, 3, 12); // its price is now above the points: no sale
		assertEquals(left, u.points);

		assertEquals(2, g.statCosts[1]); // attack: level 2 a step
		d.stage(12, 32, 11, 29); // x10
		assertEquals(10, g.unitStepAmount);
		assertEquals(110, g.statCosts[1]); // 2 + 4 + ... + 20

		// Redistribute asks first (menuMode 6); OK returns every spent point, restores the stats
		// and clears the price levels.
		d.stage(12, 32, 1, 29);
		assertEquals(6, g.menuMode);
		d.dialog(10, 11, 2, 9.5f); // OK
		assertEquals(0, g.menuMode);
		assertEquals(6, u.points);
		assertEquals(hp, u.maxHp);
		assertEquals(cost, u.cost);
		assertArrayEquals(new int[4], u.prices);
	}

	@Test
	public void simulateCutsAtCapacityAndPointsStopAtCap() {
		int[] r = new int[3];
		EconomyState e = new EconomyState();
		e.priceSteps[0] = e.priceSteps[3] = 2;
		e.maxHp = 10;
		e.capacities[0] = 12;
		// Prices rise by 2 from 0: 2 + 4 = 6 in total, the last 4, and only 2 steps fit between
		// maxHp 10 and 12.
		e.simulate(0, 5, r); // 2 steps to the cap
		assertArrayEquals(new int[] { 6, 4, 2 }, r);
		e.cost = 50;
		e.capacities[3] = 40;
		e.prices[3] = 4;
		// From price 4: 6 + 8 + 10 = 24.
		e.simulate(3, 3, r); // cost counts down, far from its cap
		assertArrayEquals(new int[] { 24, 10, 3 }, r);
		// Ten steps from 6 up to 24, as cost can only fall from 50 to 40.
		e.simulate(3, 100, r); // at most 50 - 40 steps
		assertEquals(10, r[2]);
		assertEquals(24, r[1]);

		PlayerState c = new PlayerState();
		c.simulate(0, 3, r); // price 9, step 1
		assertArrayEquals(new int[] { 33, 12, 3 }, r);
		c.capacitySpeed = 98;
		c.simulate(1, 10, r);
		// Capacity speed 98 leaves two steps, 500 and 1000.
		assertArrayEquals(new int[] { 1500, 1000, 2 }, r);

		e.points = c.points = 999999990;
		e.addPoints(20);
		c.addPoints(20);
		// Only the 9 points below the cap are counted, so totalPoints grows by 9 and not 20.
		assertEquals(999999999, e.points);
		assertEquals(9, e.totalPoints);
		assertEquals(999999999, c.points);
		assertEquals(9, c.totalPoints);
	}
}
