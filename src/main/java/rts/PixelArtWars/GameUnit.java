/*
 * Holds one battle unit's combat stats, buff timers and team, and applies damage, death and
 * healing. Damage is cut by the target's defense and has no effect when the result is not
 * positive. When hp reaches zero, the unit asks its BattleView to remove slotIndex and marks
 * itself not alive.
 */
package rts.PixelArtWars;

public class GameUnit {

	BattleView game;
	int maxHp, hp, attack;
	int slotIndex, column;
	int targetX, powerBonus;
	int waypointX, waypointY;
	int speed, defense;
	int range, row;
	byte type, kind, team;
	boolean alive;
	byte stance;
	byte flashTimer = 0;
	byte deathTimer = 0;
	int fadeTimer = 0;
	int powerBuffTime, guardBuffTime, guardBuffAmount;
	int supportBuffTime, supportBuffAmount;
	byte chargeState;

	GameUnit(BattleView game, int maxHp, int attack) {

		this.game = game;
		this.maxHp = maxHp;
		hp = maxHp;
		this.attack = attack;

	}

	/**
	 * A unit of type 18 gets deathTimer 50 when a new XorShiftRandom's nextBits(1) returns 0. hp
	 * is clamped to 0, and removeUnit runs before alive is cleared.
	 */
	public void checkDeath() {
		if (hp <= 0) {
			if (type == 18) {
				XorShiftRandom rand = new XorShiftRandom();
				if (rand.nextBits(1) == 0) {
					deathTimer = 50;
				}
			}
			hp = 0;
			game.removeUnit(slotIndex);
			alive = false;
		}
	}

	public void takeDamage(int damage) {
		int realDamage = damage - defense;
		if (realDamage > 0) {
			hp -= realDamage;
			checkDeath();
		}
	}

	public void hitWithEffect(int damage, int effectType) {
		int realDamage = damage - defense;
		if (realDamage > 0) {
			hp -= realDamage;
			// effect 24 does not kill: it refills hp and flips the team
			if (effectType == 24) {
				// The refill and team switch happen only when this hit brings hp to zero or below;
				// a smaller hit just lowers hp.
				if (hp <= 0) {
					hp = maxHp;
					if (team == 0) {
						team = 1;
					} else {
						team = 0;
					}
				}
			} else {
				checkDeath();
			}
		}
	}

	/**
	 * powerBonus adds to attack here, and type 16 takes no damage. Attack 5, powerBonus 2 and
	 * defense 3 deal 4.
	 */
	public void attackUnit(GameUnit unit) {
		if (unit.type != 16) {
			int realDamage = attack + powerBonus - unit.defense;
			if (realDamage > 0) {
				unit.hp -= realDamage;
				unit.checkDeath();
			}
		}
	}

	public void heal(int strength) {
		hp += strength;
		if (hp > maxHp) {
			hp = maxHp;
		}
	}

	/**
	 * y is stored in powerBonus, so this also sets the bonus that attacks and heals add to attack.
	 */
	public void setPosition(int x, int y) {
		targetX = x;
		powerBonus = y;
	}

	/**
	 * Deals five times the defended damage and skips type 16. Attack 5, bonus 2 and defense 3 deal
	 * 20.
	 */
	public void attackScaled(GameUnit unit) {
		if (unit.type != 16) {
			int realDamage = (attack + powerBonus - unit.defense) * 5;
			if (realDamage > 0) {
				unit.hp -= realDamage;
				unit.checkDeath();
			}
		}
	}

	public void setWaypoint(int x, int y) {
		waypointX = x;
		waypointY = y;
	}

	/**
	 * Heals attack plus powerBonus, capped at the target's maxHp.
	 */
	public void healAlly(GameUnit unit) {
		unit.hp += attack + powerBonus;
		if (unit.hp > unit.maxHp) {
			unit.hp = unit.maxHp;
		}
	}

	/**
	 * Heals half of attack plus powerBonus, rounded down: 7 heals 3, capped at maxHp.
	 */
	public void healHalf(GameUnit unit) {
		unit.hp += (attack + powerBonus) >> 1;
		if (unit.hp > unit.maxHp) {
			unit.hp = unit.maxHp;
		}
	}

}
