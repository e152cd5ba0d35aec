/*
 * Static helpers that store and read 32-bit ints as four bytes, least significant first, and that
 * classify retryable codes.
 */
package com.norvimex.liverpool.util;

public class SafUtil {

	public SafUtil() {
		super();
	}

	public static void putInt(byte[] data, int offset, int value) {
		int v;

		for (int j = 0; j < 4; j++) {
			v = value & 0xff;
			if (v > 128)
				v -= 256;
			data[offset + j] = (byte)v;
			value >>= 8;
		}
	}


	/**
	 * Reads from offset+3 down to offset with each byte taken as unsigned, so the bytes 01 02 00
	 * 00 give 2*256+1 = 513.
	 */
	public static int getInt(byte[] data, int offset) {
		int value = 0;

		for (int j = offset + 3; j >= offset; j--) {
			int v = data[j];
			if (v < 0) v += 256;
			value = value * 256 + v;
		}

		return value;
	}



	/**
	 * Determina si el codigo de error deberia reintentarse.
	 */
	public static boolean isRetryError(int sc) {
		return (sc == -2131556624 || 
				sc == -2147467257 || 
				sc == -2141175801);
	}

}
