package rts.PixelArtWars;

public class EconomyState {

	int[] cooldowns;
	int[] levels;
	int[] capacities;
	int goldAmount;
	int woodAmount;
	int stoneAmount;
	int ironAmount;
	int totalPoints;
	int recentPoints;
	int incomeRate = 0;
	int baseRate = 100;

	EconomyState() {
		cooldowns = new int[4];
		levels = new int[4];
		capacities = new int[4];
	}

	/**
	 * Here index 2 is iron and 3 is stone, the reverse of PlayerState; load, toBytes and
	 * setAmounts also keep iron before stone.
	 */
	private int amountOf(int type) {
		int amount;
		switch (type) {
		case 0:
			amount = goldAmount;
			break;
		case 1:
			amount = woodAmount;
			break;
		case 2:
			amount = ironAmount;
			break;
		default:
			amount = stoneAmount;
			break;
		}
		return amount;
	}

	/**
	 * Types 0 to 2 fill up toward capacity. Type 3 counts down and is true once taking n away
	 * would reach or pass its capacity from above.
	 */
	private boolean hasEnough(int type, int n) {
		if (type <= 2) {
			return capacities[type] <= amountOf(type) + n;
		}
		return capacities[type] >= amountOf(type) - n;
	}

	public int addLevel(int type, int time) {
		return time + levels[type];
	}

	public void clearCooldowns() {
		cooldowns[0] = 0;
		cooldowns[1] = 0;
		cooldowns[2] = 0;
		cooldowns[3] = 0;
	}

	public void addPoints(int point) {
		if (recentPoints + point > 999999999) {
			totalPoints += 999999999 - recentPoints;
			recentPoints = 999999999;
		} else {
			recentPoints += point;
			totalPoints += point;
		}
	}

	/**
	 * Like PlayerState.simulate, but steps are cut to the distance to capacity in either
	 * direction: type 3 with stone 50 and capacity 40 runs at most 10 steps.
	 */
	public void simulate(int type, int n, int[] result) {
		int sum = 0, n2, time = cooldowns[type];
		if (hasEnough(type, n)) {
			if (type <= 2) {
				n2 = capacities[type] - amountOf(type);
			} else {
				n2 = amountOf(type) - capacities[type];
			}
		} else {
			n2 = n;
		}
		for (int i = 0; i < n2; i++) {
			time = addLevel(type, time);
			sum += time;
		}
		result[0] = sum;
		result[1] = time;
		result[2] = n2;
	}

	public void load(byte[] bytes) {
		goldAmount = IntByteCodec.readLittleEndian(bytes, 3, 0);
		woodAmount = IntByteCodec.readLittleEndian(bytes, 3, 3);
		ironAmount = IntByteCodec.readLittleEndian(bytes, 3, 6);
		stoneAmount = IntByteCodec.readLittleEndian(bytes, 3, 9);
		totalPoints = IntByteCodec.readLittleEndian(bytes, 4, 12);
		recentPoints = IntByteCodec.readLittleEndian(bytes, 4, 16);
		for (int i = 0; i < 4; i++) {
			cooldowns[i] = IntByteCodec.readLittleEndian(bytes, 3, 10 * 2 + i
					* 3);
		}
		for (int i = 0; i < 4; i++) {
			levels[i] = IntByteCodec.readLittleEndian(bytes, 3, 32 + i * 3);
		}
	}

	/**
	 * Reads the four slots after depth * 5 and skips the first slot of each group of five: depth 2
	 * uses indices 11 to 14.
	 */
	public void setAmounts(int[] resources, int depth) {
		goldAmount = resources[depth * 5 + 1];
		woodAmount = resources[depth * 5 + 2];
		ironAmount = resources[depth * 5 + 3];
		stoneAmount = resources[depth * 5 + 4];
	}

	public byte[] toBytes() {
		byte[] bytes = new byte[44];
		IntByteCodec.writeLittleEndian(goldAmount, bytes, 3, 0);
		IntByteCodec.writeLittleEndian(woodAmount, bytes, 3, 3);
		IntByteCodec.writeLittleEndian(ironAmount, bytes, 3, 6);
		IntByteCodec.writeLittleEndian(stoneAmount, bytes, 3, 9);
		IntByteCodec.writeLittleEndian(totalPoints, bytes, 4, 12);
		IntByteCodec.writeLittleEndian(recentPoints, bytes, 4, 16);
		for (int i = 0; i < 4; i++) {
			IntByteCodec.writeLittleEndian(cooldowns[i], bytes, 3, 10 * 2 + i
					* 3);
		}
		for (int i = 0; i < 4; i++) {
			IntByteCodec.writeLittleEndian(levels[i], bytes, 3, 32 + i * 3);
		}
		return bytes;
	}

	/**
	 * The caps here are the capacities themselves, not ten times as in PlayerState; stone is not
	 * grown.
	 */
	public void growAmounts() {
		goldAmount += goldAmount >> 1;
		woodAmount += woodAmount >> 1;
		ironAmount += ironAmount >> 1;
		if (goldAmount > capacities[0]) {
			goldAmount = capacities[0];
		}
		if (woodAmount > capacities[1]) {
			woodAmount = capacities[1];
		}
		if (ironAmount > capacities[2]) {
			ironAmount = capacities[2];
		}
	}

	/**
	 * Closes half the gap to capacity, rounding toward negative infinity: 40 with capacity 100
	 * becomes 70, and 105 becomes 102. Stone is left alone.
	 */
	public void moveTowardCap() {
		goldAmount += (capacities[0] - goldAmount) >> 1;
		woodAmount += (capacities[1] - woodAmount) >> 1;
		ironAmount += (capacities[2] - ironAmount) >> 1;
	}

	public void fillCaps() {
		goldAmount = capacities[0];
		woodAmount = capacities[1];
		ironAmount = capacities[2];
		stoneAmount = capacities[3];
	}

	/**
	 * Iron 400 gives 200. A negative amount gives NaN, which casts to 0.
	 */
	public void updateIncomeRate() {
		incomeRate = (int) (Math.sqrt(ironAmount) * 10);
	}

}
