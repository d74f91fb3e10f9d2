/*
 * Reads fixed-size binary assets and decodes them into integer arrays. loadTables reads a 128-byte
 * table of field lengths and a 128-byte data blob, and parseIntArray cuts the blob into
 * consecutive integers of those lengths. A read failure shows a short toast, and the buffer is
 * still returned with any unread bytes left zero.
 */
package rts.PixelArtWars;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class AssetLoader {

	private Context context;
	Resources resources;

	AssetLoader(Context context, Resources resources) {
		this.context = context;
		this.resources = resources;
	}

	/**
	 * Each positive length takes that many bytes from the current offset. The first length of zero
	 * or less stops parsing, so that slot and all later ones stay 0. For example, lengths {2,1,0}
	 * over bytes {0x01,0x00,0xFF} give 256 and -1.
	 */
	private int[] parseIntArray(byte[] bytes, byte[] lengthTable) {
		int[] values = new int[lengthTable.length];
		byte[] tmp;
		int index = 0;
		for (int i = 0; i < lengthTable.length; i++) {
			if (lengthTable[i] <= 0) {
				break;
			}
			tmp = new byte[lengthTable[i]];
			for (int j = 0; j < lengthTable[i]; j++) {
				tmp[j] = bytes[index];
				index++;
			}
			values[i] = bytesToInt(tmp);
		}
		return values;
	}

	/**
	 * BigInteger reads the bytes as big-endian two's complement, so a set top bit gives a negative
	 * value; intValue keeps only the low 32 bits.
	 */
	public int bytesToInt(byte[] bytes) {
		return new BigInteger(bytes).intValue();
	}

	public void showToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public byte[] readAsset(String fileName, int length) {
		byte[] bytes = new byte[length];

		AssetManager assetManager = resources.getAssets();
		try (InputStream stream = assetManager.open(fileName + ".bin")) {
			stream.read(bytes);
		} catch (IOException e) {
			showToast("error");
		}

		return bytes;
	}

	public int[] loadTables(String fileName, String tableFileName) {
		// fileName supplies the lengths and tableFileName supplies the data; both are read with
		// ".bin" appended.
		byte[] lengthTable = readAsset(fileName, 128);
		return parseIntArray(readAsset(tableFileName, 128), lengthTable);
	}

}
