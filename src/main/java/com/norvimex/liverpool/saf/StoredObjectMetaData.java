/*
 * Describes one stored entry and converts it to and from a fixed 52-byte record: sequence, 12-byte
 * id, status flag, data type, data offset and length, action, retry count, and up to 18 bytes of
 * extra text. serialize writes each field at a fixed offset and deserialize reads it back from the
 * same offset, so the two methods must change together. The extra text is not kept in a field but
 * in the properties map under one key, so replacing the map also replaces that text.
 */
package com.norvimex.liverpool.saf;

import com.norvimex.liverpool.util.SafUtil;

import java.util.HashMap;
import java.util.Map;

public class StoredObjectMetaData {

	private String id;
	private int sequence;
	private Status status;
	private int dataType;
	private int dataOffset;
	private int dataLength;
	private int action;
	private int reintentos=0;
	private final String extraKey="EXTRA";

	/**
	 * Holds the extra text under extraKey; setProperties swaps in a new map, and with it any extra
	 * text.
	 */
	private Map properties = new HashMap();

	/**
	 * The fixed fields take bytes 0-33 and the extra text takes bytes 34-51; the caller's offset
	 * must leave 52 bytes free.
	 */
	public static final int INDEX_RECLEN = 52;
	
	public void serialize(byte[] rec, int offset) {
		SafUtil.putInt(rec, offset + 0 , sequence);
		// The id is padded with twelve spaces and then cut to 12 characters: "A7" is written as
		// "A7" plus ten spaces, and anything past the 12th character is dropped.
		byte[] buff = id.concat("            ").substring(0,12).getBytes();
		System.arraycopy(buff, 0, rec, offset + 4 , 12);
		// Only PENDING sets byte 16 to 1; deserialize reads every other value as FORWARDED.
		if(status == Status.PENDING) {
			rec[offset+16] = 1;
		}
		rec[offset+17] = (byte)dataType;
		SafUtil.putInt(rec, offset + 18 , dataOffset);
		SafUtil.putInt(rec, offset + 22 , dataLength);
		SafUtil.putInt(rec, offset + 26 , action);
		SafUtil.putInt(rec, offset + 30 , reintentos);
		
		String extra = getExtraData();
		// Extra text over 18 bytes is silently not written, and null leaves bytes 34-51 untouched.
		if(extra != null && extra.getBytes().length <= 18) {
			byte[] aux = extra.getBytes();
			System.arraycopy(aux, 0, rec, offset + 34 , aux.length);
			// Zeroing after the text lets deserialize stop at the first zero: a 5-byte text fills
			// bytes 34-38 and clears bytes 39-51.
			for(int i=34+aux.length; i<INDEX_RECLEN; i++) {
				rec[offset+ i] = 0;
			}
		}
	}

	public byte[] serialize() {
		byte[] rec = new byte[INDEX_RECLEN];
		serialize(rec, 0);
		return rec;
	}
	
	public void deserialize(byte[] rec, int offset) {
		sequence = SafUtil.getInt(rec, offset + 0);
		byte[] buff = new byte[12];
		System.arraycopy(rec, offset + 4 , buff, 0, 12);
		// trim strips the space padding, so an id of up to 12 characters with no outer spaces
		// round-trips unchanged.
		id = new String(buff).trim();
		if(rec[offset+16] == 1) {
			status = Status.PENDING;
		} else {
			status = Status.FORWARDED;
		}
		// The byte is signed, so a stored type above 127 reads back as a negative number.
		dataType = rec[offset+17];
		
		dataOffset = SafUtil.getInt(rec, offset+18);
		dataLength = SafUtil.getInt(rec, offset+22);
		action = SafUtil.getInt(rec, offset+26);
		reintentos = SafUtil.getInt(rec, offset+30);
		
		// The text ends at the first zero byte, or at byte 52 when all 18 bytes are used; an empty
		// area stores null.
		int endExtra=34;
		while(endExtra < INDEX_RECLEN && rec[offset+endExtra] != 0) {
			endExtra ++;
		}
		if(endExtra > 34) {
			setExtraData(new String(rec, offset+34, endExtra-34));
		} else {
			setExtraData(null);
		}
	}
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id.trim();
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Map getProperties() {
		return properties;
	}

	public void setProperties(HashMap properties) {
		this.properties = properties;
	}

	protected void setExtraData(String data) {
		properties.put(extraKey, data);
	}
	
	protected String getExtraData() {
		return (String)properties.get(extraKey);
	}

	public int getDataType() {
		return dataType;
	}

	protected void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public int getDataOffset() {
		return dataOffset;
	}

	public void setDataOffset(int dataOffset) {
		this.dataOffset = dataOffset;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	protected int getRetries() {
		return reintentos;
	}

	protected void setRetries(int reintentos) {
		this.reintentos = reintentos;
	}
	
}
