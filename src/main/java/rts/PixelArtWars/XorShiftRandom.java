/*
 * Produces pseudo-random ints with xorshift128 over static state seeded from the clock, so every
 * instance shares one sequence. Each method advances that state by one step.
 */
package rts.PixelArtWars;

public class XorShiftRandom
{
	static long timeSeed = System.currentTimeMillis();
	static long timeSeedMix1 = (timeSeed ^= 0x75bcd15L);
	static long timeSeedMix2 = (timeSeed ^= 0x159a55e5L);
	static long timeSeedMix3 = (timeSeed ^= 0x1f123bb5L);
	
	//xorshift128 state
	static int y = (int)System.currentTimeMillis();
	static int z = (y ^= 0x75bcd15);
	static int x = (y ^= 0x159a55e5);
	static int w = (y ^= 0x1f123bb5);

	int nextInt(){
		int t = x^(x<<11);
		x = y;
		y = z;
		z = w;
		return w = t^(t>>8)^(w^(w>>19));
	}

	/**
	 * The sign bit is dropped, so the result lies in 0..bound-1.
	 */
	int nextBounded(int bound){
		int t = x^(x<<11);
		x = y;
		y = z;
		z = w;
		return ((w = t^(t>>8)^(w^(w>>19))) & 0x7fffffff) % bound;
	}

	int nextBits(int bitNum){
		int t = x^(x<<11);
		x = y;
		y = z;
		z = w;
		// Minus binds tighter than &, so bitNum 7 masks with 127.
		return (w = t^(t>>8)^(w^(w>>19))) & (1<<bitNum)-1;
	}

}
