package rts.PixelArtWars;

public class EconomyState {

	int[] prices;
	int[] priceSteps;
	int[] capacities;
	int maxHp;
	int attack;
	int cost;
	int speed;
	int totalPoints;
	int points;
	int stolenAmount;
	int incomeRate = 0;
	int baseRate = 100;

	EconomyState() {
		prices = new int[4];
		priceSteps = new int[4];
		capacities = new int[4];
	}

	/**
	 * Stat numbers: 0 maxHp, 1 attack, 2 speed, 3 cost; load, toBytes and setAmounts keep that
	 * order too.
	 */
	private int amountOf(int type) {
		int amount;
		switch (type) {
		case 0:
			amount = maxHp;
			break;
		case 1:
			amount = attack;
			break;
		case 2:
			amount = speed;
			break;
		default:
			amount = cost;
			break;
		}
		return amount;
	}

	/**
	 * Types 0 to 2 fill up toward capacity. Type 3 counts down and is true once taking n away
	 * would reach or pass its capacity from above.
	 */
	private boolean reachesCap(int type, int n) {
		if (type <= 2) {
			return capacities[type] <= amountOf(type) + n;
		}
		return capacities[type] >= amountOf(type) - n;
	}

	public int nextPrice(int type, int price) {
		return price + priceSteps[type];
	}

	public void clearPrices() {
		prices[0] = 0;
		prices[1] = 0;
		prices[2] = 0;
		prices[3] = 0;
	}

	public void addPoints(int point) {
		if (points + point > 999999999) {
			totalPoints += 999999999 - points;
			points = 999999999;
		} else {
			points += point;
			totalPoints += point;
		}
	}

	/**
	 * Like PlayerState.simulate, but steps are cut to the distance to capacity in either
	 * direction: type 3 with cost 50 and capacity 40 runs at most 10 steps.
	 */
	public void simulate(int type, int n, int[] result) {
		int sum = 0, n2, price = prices[type];
		if (reachesCap(type, n)) {
			if (type <= 2) {
				n2 = capacities[type] - amountOf(type);
			} else {
				n2 = amountOf(type) - capacities[type];
			}
		} else {
			n2 = n;
		}
		for (int i = 0; i < n2; i++) {
			price = nextPrice(type, price);
			sum += price;
		}
		result[0] = sum;
		result[1] = price;
		result[2] = n2;
	}

	public void load(byte[] bytes) {
		maxHp = IntByteCodec.readLittleEndian(bytes, 3, 0);
		attack = IntByteCodec.readLittleEndian(bytes, 3, 3);
		speed = IntByteCodec.readLittleEndian(bytes, 3, 6);
		cost = IntByteCodec.readLittleEndian(bytes, 3, 9);
		totalPoints = IntByteCodec.readLittleEndian(bytes, 4, 12);
		points = IntByteCodec.readLittleEndian(bytes, 4, 16);
		for (int i = 0; i < 4; i++) {
			prices[i] = IntByteCodec.readLittleEndian(bytes, 3, 20 + i * 3);
		}
		for (int i = 0; i < 4; i++) {
			priceSteps[i] = IntByteCodec.readLittleEndian(bytes, 3, 32 + i * 3);
		}
	}

	/**
	 * Reads the four slots after depth * 5 and skips the first slot of each group of five: depth 2
	 * uses indices 11 to 14.
	 */
	public void setAmounts(int[] table, int depth) {
		maxHp = table[depth * 5 + 1];
		attack = table[depth * 5 + 2];
		speed = table[depth * 5 + 3];
		cost = table[depth * 5 + 4];
	}

	public byte[] toBytes() {
		byte[] bytes = new byte[44];
		IntByteCodec.writeLittleEndian(maxHp, bytes, 3, 0);
		IntByteCodec.writeLittleEndian(attack, bytes, 3, 3);
		IntByteCodec.writeLittleEndian(speed, bytes, 3, 6);
		IntByteCodec.writeLittleEndian(cost, bytes, 3, 9);
		IntByteCodec.writeLittleEndian(totalPoints, bytes, 4, 12);
		IntByteCodec.writeLittleEndian(points, bytes, 4, 16);
		for (int i = 0; i < 4; i++) {
			IntByteCodec.writeLittleEndian(prices[i], bytes, 3, 20 + i * 3);
		}
		for (int i = 0; i < 4; i++) {
			IntByteCodec.writeLittleEndian(priceSteps[i], bytes, 3, 32 + i * 3);
		}
		return bytes;
	}

	/**
	 * The caps here are the capacities themselves, not ten times as in PlayerState; cost is not
	 * grown.
	 */
	public void growAmounts() {
		maxHp += maxHp >> 1;
		attack += attack >> 1;
		speed += speed >> 1;
		if (maxHp > capacities[0]) {
			maxHp = capacities[0];
		}
		if (attack > capacities[1]) {
			attack = capacities[1];
		}
		if (speed > capacities[2]) {
			speed = capacities[2];
		}
	}

	/**
	 * Closes half the gap to capacity, rounding toward negative infinity: 40 with capacity 100
	 * becomes 70, and 105 becomes 102. Cost is left alone.
	 */
	public void moveTowardCap() {
		maxHp += (capacities[0] - maxHp) >> 1;
		attack += (capacities[1] - attack) >> 1;
		speed += (capacities[2] - speed) >> 1;
	}

	public void fillCaps() {
		maxHp = capacities[0];
		attack = capacities[1];
		speed = capacities[2];
		cost = capacities[3];
	}

	/**
	 * Speed 400 gives 200. A negative amount gives NaN, which casts to 0.
	 */
	public void updateIncomeRate() {
		incomeRate = (int) (Math.sqrt(speed) * 10);
	}

}
