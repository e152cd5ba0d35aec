/*
 * Converts between digit strings and packed decimal bytes, two digits per byte, with the first
 * digit in the high nibble.
 */
package com.norvimex.liverpool.util;

public class PackedDecimal {

	private byte[] pack;
	private String value;
	
	/** pasar directamente un buffer empaquetado */
	public PackedDecimal(byte[] buff, int offset, int len) {
		pack = new byte[len];
		System.arraycopy(buff, offset, pack, 0, len);
		byte[] aux = new byte[len*2];
		for (int i = 0; i < len; i++) {
			// Each nibble becomes an ASCII character by ORing it with 0x30: 0x12 gives "12", and a
			// 0xF nibble gives '?'.
			aux[i*2] = (byte)((pack[i] >> 4) & 0x0F | 0x30);
			aux[i*2+1] = (byte)(pack[i] & 0x0F | 0x30);
		}
		value = new String(aux);
		if (value.charAt(0) == '?') 
			value = value.substring(1);
	}

	/** empaquetar el valor recibido */	
	public PackedDecimal(String value) {
		this.value = value;
		if (value == null) {
			pack = null;
			return;
		}
		if (value.length() % 2 == 1) {
			// Odd lengths get a leading '?', whose low nibble 0xF fills the spare half byte, so
			// "123" packs to 0xF1 0x23; getValue still returns the unpadded text.
			value = "?"+value;
		}
		byte[] valueBytes = value.getBytes();
		int byteCount = valueBytes.length/2;
		pack = new byte[byteCount];
		for (int i = 0; i < byteCount; i++) {
			pack[i] = (byte)(((valueBytes[i * 2] & 0x0F) << 4) | (valueBytes[i * 2 + 1] & 0x0F));
		}
	}
	
	public String getValue() {
		return value;
	}
	
	public byte[] getBytes() {
		return pack;
	}
	
	/**
	 * Any value that Integer.valueOf rejects, null included, gives -1.
	 */
	public int getNumber() {
		try {
			return Integer.valueOf(value);
		} catch(Exception e) {
			return -1;
		}
	}
	
	/**
	 * Rellena con el buffer len bytes a partir de offset.
	 */
	public void load(byte[] buffer, int offset, int len) {
		// Right-aligns pack in len bytes with zeros in front and clears a leading 0xF nibble: pack
		// 0xF1 0x23 with len 4 writes 00 00 01 23.
		int first = len - pack.length;
		for (int i = 0; i < len; i++) {
			if (i < first) buffer[i+offset] = 0;
			else {
				buffer[i+offset] = pack[i-first];
				if ((i == first) && (buffer[i+offset] & 0xF0) == 0xF0) 
					buffer[i+offset] &= 0x0F;
			}
		}
	}
}
