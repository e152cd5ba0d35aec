/*
 * Reads and writes records of a hashed keyed file laid out in 512-byte blocks. open reads the
 * header in block 0 for record length, key length, divisor, hash algorithm and pointer mode, and
 * these fields drive everything after. home turns a key into its home block, and read and writeRec
 * start there and follow a chain of blocks linked by a next pointer at byte 0 and a previous
 * pointer at byte 2, with record slots from byte 4 on. Every block access goes through the one
 * shared block buffer, so each readBlock replaces what the last step left there.
 */
package com.norvimex.liverpool.files.win;

import com.norvimex.liverpool.files.AbstractFile;
import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.IFile;
import com.norvimex.liverpool.files.IFilenameFilter;
import com.norvimex.liverpool.files.os4690.ExtFileEnhanced;
import com.norvimex.liverpool.util.PackedDecimal;
import com.norvimex.liverpool.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyFileWin extends AbstractFile {

	private static Logger logger = LoggerFactory.getLogger(KeyFileWin.class);

	private static final int BLOCK_SIZE = 512;

	private RandomAccessFile file;
	private int keyLen;
	private int fileBlocks;
	private int divisor;
	private int algorithm;
	private boolean relativeOffsets;
	/**
	 * Allocated by open as recLength zero bytes; a slot whose first keyLen bytes match it counts
	 * as free, and a key matching it is refused.
	 */
	private byte nullKey[];
	/**
	 * Scratch buffer for the single block being read or written; anything that calls readBlock
	 * overwrites it, so a changed block must be written back before the next read.
	 */
	private byte block[] = new byte[BLOCK_SIZE];

	/**
	 * Cached size; length recomputes it only while it is not positive, so the first positive value
	 * is kept.
	 */
	private long length;

	public KeyFileWin(String fileName, String openMode) {
		super(fileName, openMode, -1, FileManager.KEYED_FILE);
		logger.debug(getLogTag() + "Keyed openMode=" + openMode);
	}

	public KeyFileWin(String fileName, String openMode, boolean keyTypeAscii) {
		super(fileName, openMode, -1, FileManager.KEYED_FILE, keyTypeAscii);

		logger.debug(getLogTag() + "Keyed openMode=" + openMode);
	}

	/**
	 * Takes the header fields from fixed offsets in block 0; any nonzero mode selects relative
	 * pointers. Only algorithms 0 and 2 pass, so after a successful open home never calls random1.
	 */
	private void validateFile() throws FileException {
		readBlock(0);
		fileBlocks = Utils.getInt(block, 42, 4);
		setRecLength(Utils.getInt(block, 46, 2));
		divisor = Utils.getInt(block, 48, 4);
		keyLen = Utils.getInt(block, 54, 2);
		algorithm = Utils.getInt(block, 179, 1);
		int mode = Utils.getInt(block, 180, 2);
		relativeOffsets = mode != 0;
		if(algorithm != 0 && algorithm != 2)
			throw new FileException("algorithm not valid [" + algorithm + "]");
	}

	private void readBlock(int blk) throws FileException {
		logger.debug("read block " + blk);
		int bytes = 0;
		try {
			file.seek(blk * BLOCK_SIZE);
			bytes = file.read(block);
		} catch (IOException e) {
			throw new FileException("read error [EF]" + e, e);
		}
		// Anything short of a full block, including -1 at end of file, fails, so the buffer never
		// holds a partial block.
		if(bytes != BLOCK_SIZE)
			throw new FileException("read error [EF] " + bytes);

	}

	/**
	 * Writes the whole shared buffer back; under rws each write is synced, and on a handle opened
	 * with r it fails with FileException.
	 */
	private void writeBlock(int blk) throws FileException {
		logger.debug("write block " + blk);
		try {
			file.seek(blk * BLOCK_SIZE);
			file.write(block);
		} catch (IOException e) {
			throw new FileException(e);
		}
	}

	/**
	 * Looks up the key in the first keyLen bytes of rec; on a hit the whole stored record is
	 * copied into rec and recLength returned, and a miss returns 0.
	 */
	private int read(byte rec[]) {
		if(Utils.buffCompare(rec, 0, nullKey, 0, keyLen))
			throw new FileException("NK");
		int ptr;
		int nextPtr;
		int homeBlk = home(rec, 0);
		int blk = homeBlk;

		do {
			readBlock(blk);
			boolean stopSearch = false;
			// Only whole records fit: with recLength 100 the slots sit at 4, 104, 204, 304 and
			// 404.
			for (ptr = 4; ptr <= BLOCK_SIZE - getRecLength(); ptr += getRecLength()) {
				if (Utils.buffCompare(block, ptr, rec, 0, keyLen)) {
					System.arraycopy(block, ptr, rec, 0, getRecLength());
					return getRecLength();
				}
				// writeRec fills the first free slot it meets on this same path, so a free slot
				// ends the search.
				if (Utils.buffCompare(block, ptr, nullKey, 0, keyLen)) {
					stopSearch = true;
					break;
				}
				// writeRec keeps a home block's own keys ahead of any guest whose home is
				// elsewhere, so meeting a guest here means the key is absent.
				if(blk == homeBlk && home(block, ptr) != homeBlk) {
					stopSearch = true;
					break;
				}
			}

			if(stopSearch)
				break;
			// Next pointer 0 ends the chain.
			nextPtr = Utils.getInt(block, 0, 2);
			if(nextPtr == 0)
				break;
			blk = getBlock(nextPtr, blk, homeBlk);

		} while (true);
		return 0;
	}


	/**
	 * In relative mode the pointer is a signed 16-bit distance from the current block, which
	 * Utils.getInt reads unsigned, and 32768 means the home block itself. In absolute mode a
	 * negative value is mapped back, for example -1 becomes 65535.
	 */
	private int getBlock(int pointer, int block, int home) {

		if (relativeOffsets) {
			if (pointer == 32768)
				return home;
			else
				return block + (short) pointer;
		} else {
			if (pointer < 0)
				return pointer + 65536;
			else
				return pointer;
		}
	}

	/**
	 * Inverse of getBlock: in relative mode the distance from block, or 32768 for the home block;
	 * in absolute mode numbers above 32767 come back as signed 16-bit values, so 40000 gives
	 * -25536.
	 */
	private int getPointer(int target, int block, int home) {

		if (relativeOffsets) {
			if (target == home)
				return 32768;
			else
				return target - block;
		} else {
			if (target <= 32767)
				return target;
			else
				return target - 65536;
		}
	}


	/**
	 * Overwrites a record with the same key, else takes the first free slot on the chain from the
	 * home block, else displaces a guest from the home block, else links a new overflow block
	 * after the chain's last block; it returns recLength or throws when no block is left.
	 */
	private int writeRec(byte rec[]) throws FileException {
		if(Utils.buffCompare(rec, 0, nullKey, 0, keyLen))
			throw new FileException("NK");

		int ptr;
		int nextPtr;
		int homeBlk = home(rec, 0);
		int blk = homeBlk;

		do {
			readBlock(blk);
			for (ptr = 4; ptr <= BLOCK_SIZE - getRecLength(); ptr += getRecLength()) {
				if (Utils.buffCompare(block, ptr, rec, 0, keyLen)) {
					System.arraycopy(rec, 0, block, ptr, getRecLength());
					writeBlock(blk);
					return getRecLength();
				}
				if (Utils.buffCompare(block, ptr, nullKey, 0, keyLen)) {
					System.arraycopy(rec, 0, block, ptr, getRecLength());
					writeBlock(blk);
					return getRecLength();
				}
				// A guest in this key's home block gives up its slot, so home records stay ahead
				// of guests.
				if (blk == homeBlk && home(block, ptr) != homeBlk) {

					// If a later slot here is free, the guest just moves there and the block is
					// written once.
					for (int ptr2 = ptr + getRecLength(); ptr2 <= BLOCK_SIZE - getRecLength(); ptr2 += getRecLength()) {
						if (Utils.buffCompare(block, ptr2, nullKey, 0, keyLen)) {
							System.arraycopy(block, ptr, block, ptr2, getRecLength());
							System.arraycopy(rec, 0, block, ptr, getRecLength());
							writeBlock(blk);
							return getRecLength();
						}
					}
					// Otherwise the guest is taken out and reinserted through its own chain by the
					// recursive call below.
					byte guest[] = new byte[getRecLength()];
					System.arraycopy(block, ptr, guest, 0, getRecLength());
					System.arraycopy(rec, 0, block, ptr, getRecLength());
					// Every slot before a guest holds a home record, so if the guest sat in the
					// last slot, the block no longer serves the guest's chain; with recLength 100
					// that slot is 404, and 404 + 200 > 512.
					boolean lastRecord = ptr + 2 * getRecLength() > BLOCK_SIZE;
					// Both pointers are read before the clear below zeroes the four link bytes.
					int prevPtr = Utils.getInt(block, 2, 2);
					nextPtr = Utils.getInt(block, 0, 2);
					if(lastRecord)
						Utils.setInt(0, block, 0, 4);
					writeBlock(blk);
					if(lastRecord) {
						// From here homeBlk is the guest's home, against which its chain's
						// relative pointers are measured; the previous and next blocks are linked
						// to each other, skipping this block.
						homeBlk = home(guest, 0);
						int prevBlk = getBlock(prevPtr, blk, homeBlk);
						int nextBlk = 0;

						readBlock(prevBlk);
						// With no next block, nextPtr stays 0 and the previous block becomes the
						// chain's end.
						if (nextPtr != 0) {
							nextBlk = getBlock(nextPtr, blk, homeBlk);
							nextPtr = getPointer(nextBlk, prevBlk, homeBlk);
						}
						Utils.setInt(nextPtr, block, 0, 2);
						writeBlock(prevBlk);
						if (nextBlk != 0) {
							readBlock(nextBlk);
							prevPtr = getPointer(prevBlk, nextBlk, homeBlk);
							Utils.setInt(prevPtr, block, 2, 2);
							writeBlock(nextBlk);
						}
					}

					writeRec(guest);
					return getRecLength();
				}
			}

			nextPtr = Utils.getInt(block, 0, 2);
			if(nextPtr == 0)
				break;
			blk = getBlock(nextPtr, blk, homeBlk);

		} while (true);

		// Relative pointers are signed 16-bit distances, so in relative mode the new block must
		// lie within 32767 blocks of the chain's last block.
		int minBlk = 1;
		int maxBlk = divisor;
		if(relativeOffsets) {
			if (blk - 32767 > minBlk)
				minBlk = blk - 32767;
			if (blk + 32767 < maxBlk)
				maxBlk = blk + 32767;
		}
		// Scans forward from blk + 1, wrapping to minBlk past maxBlk and stopping on coming back
		// to blk; with divisor 100 and blk 98 it tries 99, 100, then 1 through 97.
		for(int newBlk = blk + 1; newBlk != blk; newBlk++) {
			if(newBlk > maxBlk)
				newBlk = minBlk;
			if(newBlk == blk)
				break;
			readBlock(newBlk);
			// Zero in the four link bytes marks a block in no chain, which can be claimed.
			int count = Utils.getInt(block, 0, 4);
			if(count == 0) {
				for (ptr = 4; ptr <= BLOCK_SIZE - getRecLength(); ptr += getRecLength()) {
					if (Utils.buffCompare(block, ptr, nullKey, 0, keyLen)) {
						System.arraycopy(rec, 0, block, ptr, getRecLength());
						// Links both ways: the new block's previous pointer names blk, and blk,
						// read again because the buffer now holds newBlk, gets a next pointer to
						// newBlk.
						int prevPtr = getPointer(blk, newBlk, homeBlk);
						Utils.setInt(prevPtr, block, 2, 2);
						writeBlock(newBlk);

						readBlock(blk);
						nextPtr = getPointer(newBlk, blk, homeBlk);
						Utils.setInt(nextPtr, block, 0, 2);
						writeBlock(blk);
						return getRecLength();
					}
				}
			}
		}
		throw new FileException("WE");
	}


	/**
	 * Gives a block in 1..divisor: the hash is taken modulo divisor and 0 becomes divisor, so with
	 * divisor 10 a hash of 37 gives 7 and 30 gives 10.
	 */
	private int home(byte buff[], int offset) {
		int home = 0;
		if (algorithm == 0)
			home = random0(buff, offset);
		if (algorithm == 1)
			home = random1(buff, offset);
		if (algorithm == 2)
			home = random2(buff, offset);
		home %= divisor;
		if(home == 0)
			home = divisor;
		return home;
	}

	/**
	 * XORs the key bytes alternately into two bytes, starting from the last key byte into FCS[0];
	 * for a 3-byte key k0 k1 k2, FCS[0] is k2 ^ k0 and FCS[1] is k1.
	 */
	private int random0(byte rec[], int offset) {
		int ptr = 0;
		byte FCS[] = new byte[2];

		for (int n = keyLen - 1; n >= 0; n--) {
			FCS[ptr] = (byte) (FCS[ptr] ^ rec[n + offset]);
			ptr = (ptr == 0) ? 1 : 0;
		}
		return Utils.getInt(FCS, 0, 2);
	}

	private int random1(byte[] rec, int offset) {
		return 0;
	}

	/**
	 * Runs one byte-wise mixing of two 8-bit registers, each starting at 255, over the key
	 * forwards and then backwards; the complemented registers fill FCS[0] and FCS[1] on the
	 * forward pass and FCS[2] and FCS[3], the last masked to 7 bits, on the backward pass.
	 */
	private int random2(byte rec[], int offset) {

		byte buffer[] = new byte[keyLen];
		byte FCS[] = new byte[4];
		int crc1, crc2;
		crc1 = crc2 = 255;

		for (int step = 0; step < 2; step++) {

			for (int n = 0; n < keyLen; n++) {

				if (step == 0)
					buffer[n] = rec[offset + n];
				else
					buffer[n] = rec[offset + keyLen - 1 - n];
			}

			crc1 = 255;
			crc2 = 255;

			for (int i = 0; i < keyLen; i++) {

				int r1 = buffer[i] ^ crc2;
				r1 = (r1 << 4) ^ r1;
				// A key byte of 0x80 or more is negative in Java, so the XOR brings in sign bits;
				// the low 8 bits of the shift and XOR depend only on the low 8 input bits, so this
				// mask gives what an unsigned byte would.
				r1 &= 0xff;
				crc2 = (r1 << 4) | (r1 >> 4);
				crc2 = (crc2 & 0x0f) ^ crc1;
				crc1 = r1;
				r1 &= 0xff;
				r1 = (r1 << 3) | (r1 >> 5);
				crc2 = crc2 ^ (r1 & 0xf8);
				crc1 = crc1 ^ (r1 & 0x07);
			}

			if (step == 1) {
				FCS[2] = (byte) ~crc2;
				FCS[3] = (byte) (~crc1 & 0x7f);
			} else {
				FCS[0] = (byte) ~crc2;
				FCS[1] = (byte) ~crc1;
			}
		}

		return Utils.getInt(FCS, 0, 4);
	}


	public void create(Object options) throws FileException {
		throw new FileException("Method not sopported");
	}

	/**
	 * Mode r opens read-only and any other mode opens rws. A FileException raised inside, the
	 * missing-file one included, is caught below, the handle closed and the error rethrown wrapped
	 * as OE.
	 */
	public void open() throws FileException {
		try {
			if (file != null) {
				close();
			}
			File ff = new File(getFileName());
			if(!ff.exists()) {
				throw new FileException(
					"File " + getFileName() + " not exist. [NF:80204010]");
			}
			if("r".equals(getOpenMode())) {
				file = new RandomAccessFile(ff, "r");
			}
			else {
				file = new RandomAccessFile(ff, "rws");
			}
			validateFile();
			// nullKey can be sized only after validateFile has set the record length.
			nullKey = new byte[getRecLength()];
			logger.debug("Open " + getFileName() +
				" recLen=" + getRecLength() + " keyLen=" + keyLen +
				" blocks=" + fileBlocks +
				" algorithm=" + algorithm +
				" relativeOffs=" + relativeOffsets +
				" factor" + divisor
				);
		} catch (FileException e) {
			close();
			throw new FileException("OE", e);
		} catch (FileNotFoundException e) {
			throw new FileException(
				"File " + getFileName() + " not exist. [NF:80204010]", e);
		}
	}

	public byte[] read() throws FileException {
		throw new FileException("Method not sopported");
	}


	public byte[] read(Object key) throws FileException {
		// Takes a String, or an Integer in decimal form; null or any other type throws.
		if(key == null) {
			logger.error(getLogTag() + "Clave nula.");
			throw new FileException("Clave nula.");
		}
		String clave = null;
		if(key instanceof String) {
			clave = (String)key;
		}
		else if(key instanceof Integer) {
			clave = ((Integer)key).toString();
		}
		else {
			logger.error(getLogTag() + "Clave inválida.");
			throw new FileException("Clave inválida.");
		}
		if (file == null) {
			open();
		}
		try {
			int result;
			byte[] rec = new byte[getRecLength()];
			byte[] keyBuff = new byte[keyLen];


			// The key is either ISO-8859-1 text or packed by PackedDecimal; keyLen bytes are then copied,
			// so a shorter encoding throws.
			if(this.isKeyTypeAscii()) {
				keyBuff = clave.getBytes("ISO-8859-1");
			}
			else {
				PackedDecimal packLlave = new PackedDecimal(clave);
				keyBuff = packLlave.getBytes();
			}

			// Key bytes past keyLen are ignored and the rest of rec stays zero until a hit fills
			// it with the stored record; a miss returns null rather than throwing.
			System.arraycopy(keyBuff, 0, rec, 0, keyLen);
			result = read(rec);
			if(result != 0) {
				return rec;
			}
			else {
				return null;
			}
		}
		catch(UnsupportedEncodingException  e ) {
			throw new FileException("Encoding... " + e, e);
		}
	}

	public byte[] read(long offset, int len) throws FileException {
		throw new FileException("Method not sopported");
	}

	public void write(Object numRec, byte[] buffer) throws FileException {
		throw new FileException("Method not implemented");
	}

	/**
	 * buffer needs at least one full record with its key in the first keyLen bytes, since writeRec
	 * copies recLength bytes from it.
	 */
	public void write(byte[] buffer) throws FileException {

		if (file == null) {
			open();
		}
		writeRec(buffer);
	}

	public void write(String buffer) throws FileException {
		throw new FileException("Method not implemented");
	}


	public void close() throws FileException {
		try {
			// The handle is cleared only after a successful close.
			if(file != null) {
				file.close();
				file = null;
			}
		}
		catch (IOException e) {
			throw new FileException(e);
		}
	}


	/**
	 * Gets the size through ExtFileEnhanced by file name, so no open handle is needed.
	 */
	public long length() throws FileException {
		if(length <= 0) {
			ExtFileEnhanced file = new ExtFileEnhanced(getFileName());
			length = file.length();
		}
		return length;
	}

	/**
	 * Opens on demand, because both values come from the header read by open.
	 */
	public Map getConfig() throws FileException {
		if (file == null) {
			open();
		}
		Map result = new HashMap();
		result.put("keyLen", new Integer(keyLen));
		result.put("recLength", new Integer(getRecLength()));
		return result;
	}

	public boolean renameFile(String renameDirectory, String renameName) throws FileException {
		throw new FileException("Method not implemented");
	}

	public boolean delete() throws FileException {
		throw new FileException("Method not implemented");
	}

	/**
	 * Builds a record with only the key set and zeros after it and passes it to write, so a stored
	 * record under that key has the rest of its bytes overwritten with zeros, and a key not yet
	 * stored gets a new record of that form.
	 */
	public void deleteRecord(Object key) throws FileException {
		logger.error("Method not implemented deleteRecord en KeyFileStd...");
		logger.error("Method not implemented deleteRecord en KeyFileStd...");
		logger.error("Method not implemented deleteRecord en KeyFileStd...");
		logger.error("Method not implemented deleteRecord en KeyFileStd...");
		logger.error("Method not implemented deleteRecord en KeyFileStd...");
		if(key == null) {
			logger.error(getLogTag() + "Clave nula.");
			throw new FileException("Clave nula.");
		}
		String clave = null;
		if(key instanceof String) {
			clave = (String)key;
		}
		else if(key instanceof Integer) {
			clave = ((Integer)key).toString();
		}
		else {
			logger.error(getLogTag() + "Clave inválida.");
			throw new FileException("Clave inválida.");
		}
		if (file == null) {
			open();
		}
		try {
			byte[] rec = new byte[getRecLength()];
			byte[] keyBuff = new byte[keyLen];


			if(this.isKeyTypeAscii()) {
				keyBuff = clave.getBytes("ISO-8859-1");
			}
			else {
				PackedDecimal packLlave = new PackedDecimal(clave);
				keyBuff = packLlave.getBytes();
			}

			System.arraycopy(keyBuff, 0, rec, 0, keyLen);
			write(rec);
		}
		catch(UnsupportedEncodingException  e) {
			throw new FileException("Encoding... " + e, e);
		}
	}

	public long lastModified() throws FileException {
		throw new FileException("Method not implemented");
	}

	public boolean exists() throws FileException {
		throw new FileException("Method not implemented");
	}

	public boolean isDirectory() throws FileException {
		throw new FileException("Method not implemented");
	}

	public IFile[] listFiles() throws FileException {
		throw new FileException("Method not implemented");
	}

	public IFile[] listFiles(IFilenameFilter filter) throws FileException {
		throw new FileException("Method not implemented");
	}

	public String getName() throws FileException {
		throw new FileException("Method not implemented");
	}

 	public File getFile() { throw new FileException("Method not implemented"); }

}
