/*
 * Runs a bytecode script of 30 five-byte rows. Column 1 is the opcode, column 2 its argument,
 * columns 3 and 4 are branch targets, and column 0 is read through currentValue. loadScript fills
 * the rows, and then execute is called once per step with the current tick.
 */
package rts.PixelArtWars;

public class EventScript
{
	XorShiftRandom rng = new XorShiftRandom();

	byte[][] script;
	byte pc;		//program counter
	boolean active;
	int phase;
	int deployColumn;

	public EventScript(){
		script = new byte[30][5];
		pc = 0;
		active = false;
		phase = 0;
		deployColumn = 0;
	}

	public byte execute(int tick){
		// pc must stay in 0..29. An opcode outside 0..4 leaves pc unchanged.
		switch(script[pc][1]){
		case 0:
			pc = script[pc][2];
			break;
		case 1:
			pc++;
			return script[pc-1][2];
		case 2:
			// nextBits(7) yields 0..127, so an argument of 63 takes column 3 with a 64 in 128
			// chance.
			pc = (rng.nextBits(7) <= script[pc][2]) ? script[pc][3] : script[pc][4];
			break;
		case 3:
			// An argument of 5 branches to column 3 once tick reaches 500.
			pc = (tick >= script[pc][2] * 100) ? script[pc][3] : script[pc][4];
			break;
		case 4:
			if(script[pc][2] >= 0){
				active = true;
				switch(script[pc][3]){
				case 0:
					deployColumn = (rng.nextBounded(2) == 0) ? 0 : 19;
					break;
				case 1:
					deployColumn = (rng.nextBounded(2) == 0) ? 0 : 19;
					break;
				case 2:
					deployColumn = (rng.nextBounded(2) == 0) ? 10 : 9;
					break;
				case 3:
					deployColumn = (rng.nextBounded(2) == 0) ? 10 : 9;
					break;
				}
			}else{
				active = false;
			}
			pc++;
			break;
		}
		return -1;
	}

	public void reset(){
		pc = 0;
		active = false;
		phase = 0;
		deployColumn = 0;
	}

	public void clampFirstColumn(byte maxValue){
		for(int i = 0; i < script.length; i++){
			if(script[i][0] > maxValue){
				script[i][0] = maxValue;
			}
		}
	}

	public void loadScript(byte[] rawScript){
		for(int i = 0; i < 30; i++){
			for(int j = 0; j < 5; j++){
				script[i][j] = rawScript[i * 5 + j];
			}
		}
	}

	public int currentValue(){
		return script[pc][0];
	}
}
