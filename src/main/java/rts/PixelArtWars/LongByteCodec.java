/*
 * Copies 8-byte longs to and from byte arrays, most significant byte first, which is ByteBuffer's
 * default order.
 */
package rts.PixelArtWars;

import java.nio.ByteBuffer;

public class LongByteCodec
{
	public static long readLong(byte[] bytes, int offset){
		byte[] blong = new byte[8];
		// The eight bytes starting at offset must exist.
		for(int i = 0; i < 8; i++){
			blong[i] = bytes[i + offset];
		}
		return ByteBuffer.wrap(blong).getLong();
	}
	
	public static void writeLong(byte[] b, int offset, long value){
		byte[] array = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(value).array();
		for(int i = 0; i < 8; i++){	//sizeof long
			b[i + offset] = array[i];
		}
	}
}
