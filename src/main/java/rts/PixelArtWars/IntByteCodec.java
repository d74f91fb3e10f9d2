/*
 * Converts ints to and from byteSize bytes, least significant byte first, starting at offset.
 */
package rts.PixelArtWars;

public class IntByteCodec
{
	public static int readLittleEndian(byte[] b, int byteSize, int offset){
		int result = 0;
		for(int i = 0; i < byteSize; i++){
			// Bytes 0x34, 0x12 read with size 2 give 0x1234.
			result += (b[i + offset] & 0xFF) << (8 * i);
		}	
		return result;
	}
	
	public static void writeLittleEndian(int number, byte[] b, int byteSize, int offset){
		for(int i = 0; i < byteSize; i++){
			b[i + offset] = (byte)(number % 256);
			number >>= 8;
		}
	}
}
