package rts.PixelArtWars;

/**
 * Per-type arrays use index 0 for maxHp, 1 for capacitySpeed, 2 for capacityMax and 3 for
 * initialCapacity, matching amountOf.
 */
public class PlayerState {

	int[] prices;
	int[] priceSteps;
	int[] capacities;
	int maxHp;
	int capacitySpeed;
	int capacityMax;
	int initialCapacity;
	int totalPoints;
	int points;
	int unusedE;
	int unusedF;
	boolean shielded = false, hidden = false, armed = false, locked = false,
			active = false;
	int hp;
	int bonus;

	PlayerState() {
		prices = new int[4];
		prices[0] = 9;
		prices[1] = 0;
		prices[2] = 9;
		prices[3] = 9;

		priceSteps = new int[4];
		priceSteps[0] = 1;
		priceSteps[1] = 500;
		priceSteps[2] = 1;
		priceSteps[3] = 1;

		capacities = new int[4];
		capacities[0] = 30000;
		capacities[1] = 100;
		capacities[2] = 20000;
		capacities[3] = 20000;
	}

	/**
	 * True once adding n would reach or pass the capacity for that type.
	 */
	private boolean reachesCap(int type, int n) {
		return capacities[type] <= amountOf(type) + n;
	}

	private int amountOf(int type) {
		int amount;
		switch (type) {
		case 0:
			amount = maxHp;
			break;
		case 1:
			amount = capacitySpeed;
			break;
		case 2:
			amount = capacityMax;
			break;
		default:
			amount = initialCapacity;
			break;
		}
		return amount;
	}

	public int nextPrice(int type, int price) {
		return price + priceSteps[type];
	}

	public void resetAmounts() {
		maxHp = 300000;
		capacitySpeed = 100;
		capacityMax = 200000;
		initialCapacity = 200000;
	}

	public void addPoints(int point) {
		// points stops at 999999999 and totalPoints only gains the part that fits: with
		// points 999999990, adding 20 adds 9 to both.
		if (points + point > 999999999) {
			totalPoints += 999999999 - points;
			points = 999999999;
		} else {
			points += point;
			totalPoints += point;
		}
	}

	/**
	 * Runs up to repeats steps, each raising price by priceSteps[type] and adding it to sum. Once
	 * capacity is reached, steps are cut to capacity minus the amount, so none run if the amount
	 * is already past it. Price 9, step 1 and 3 steps give prices 10, 11, 12 and sum 33.
	 * result needs room for sum, last price and steps taken.
	 */
	public void simulate(int type, int repeats, int[] result) {
		int sum = 0, price = prices[type];
		int n = repeats;
		if (reachesCap(type, n)) {
			n = capacities[type] - amountOf(type);
		}
		for (int i = 0; i < n; i++) {
			price = nextPrice(type, price);
			sum += price;
		}
		result[0] = sum;
		result[1] = price;
		result[2] = n;
	}

	/**
	 * Layout shared with toBytes: amounts at 0, 3, 6, 9 (3 bytes each), points at 12 and 16 (4
	 * bytes), prices at 20 to 31, priceSteps at 32 to 43; bytes needs at least 44 entries.
	 */
	public void load(byte[] bytes) {
		maxHp = IntByteCodec.readLittleEndian(bytes, 3, 0);
		capacitySpeed = IntByteCodec.readLittleEndian(bytes, 3, 3);
		capacityMax = IntByteCodec.readLittleEndian(bytes, 3, 6);
		initialCapacity = IntByteCodec.readLittleEndian(bytes, 3, 9);
		totalPoints = IntByteCodec.readLittleEndian(bytes, 4, 12);
		points = IntByteCodec.readLittleEndian(bytes, 4, 16);
		for (int i = 0; i < 4; i++) {
			prices[i] = IntByteCodec.readLittleEndian(bytes, 3, 20 + i * 3);
		}
		for (int i = 0; i < 4; i++) {
			priceSteps[i] = IntByteCodec.readLittleEndian(bytes, 3, 32 + i * 3);
		}
	}

	public void setAmounts(int[] table) {
		maxHp = table[0];
		capacitySpeed = table[1];
		capacityMax = table[2];
		initialCapacity = table[3];
	}

	/**
	 * maxHp, capacityMax and initialCapacity grow by half, rounded down, and stop at ten times
	 * capacity: maxHp 250000 would become 375000 and is held at 300000. capacitySpeed is not grown.
	 */
	public void growAmounts() {
		maxHp += maxHp >> 1;
		capacityMax += capacityMax >> 1;
		initialCapacity += initialCapacity >> 1;
		if (maxHp > capacities[0] * 10) {
			maxHp = capacities[0] * 10;
		}
		if (capacityMax > capacities[2] * 10) {
			capacityMax = capacities[2] * 10;
		}
		if (initialCapacity > capacities[3] * 10) {
			initialCapacity = capacities[3] * 10;
		}
	}

	/**
	 * Negative damage is ignored.
	 */
	public void takeDamage(int damage) {
		if (damage >= 0) {
			hp -= damage;
		}
	}

	/**
	 * Restores the constructor defaults; amounts, hp and bonus are kept.
	 */
	public void reset() {
		prices[0] = 9;
		prices[1] = 0;
		prices[2] = 9;
		prices[3] = 9;
		priceSteps[0] = 1;
		priceSteps[1] = 500;
		priceSteps[2] = 1;
		priceSteps[3] = 1;
		capacities[0] = 30000;
		capacities[1] = 100;
		capacities[2] = 20000;
		capacities[3] = 20000;
		totalPoints = 0;
		points = 0;
	}

	/**
	 * Offsets must stay in step with load.
	 */
	public byte[] toBytes() {
		byte[] bytes = new byte[44];
		IntByteCodec.writeLittleEndian(maxHp, bytes, 3, 0);
		IntByteCodec.writeLittleEndian(capacitySpeed, bytes, 3, 3);
		IntByteCodec.writeLittleEndian(capacityMax, bytes, 3, 6);
		IntByteCodec.writeLittleEndian(initialCapacity, bytes, 3, 9);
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

}
