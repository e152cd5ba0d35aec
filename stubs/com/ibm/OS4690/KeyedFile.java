/*
 * Stand-in for the IBM 4690 OS Java API, written from this project's calls; not IBM's code.
 * A keyed file in the 4690 layout that KeyFileWin reads: 512-byte blocks, block 0 holds the record
 * length at byte 46 and the key length at byte 54 (2 bytes, little-endian), records start at byte
 * 4 of each later block and an all-zero key marks an empty slot. Records are found by a plain scan
 * of the blocks, with no hashing.
 */
package com.ibm.OS4690;

public class KeyedFile {

    private static final int BLOCK_SIZE = 512;

    private final POSFile file;
    private final int recordSize;
    private final int keyLength;

    public KeyedFile(String name, String mode, int flags) throws FlexosException, InvalidParameterException {
        file = new POSFile(name, mode, flags);
        byte[] header = new byte[BLOCK_SIZE];
        file.read(header, 0, 0, 0, BLOCK_SIZE);
        recordSize = (header[46] & 0xff) | ((header[47] & 0xff) << 8);
        keyLength = (header[54] & 0xff) | ((header[55] & 0xff) << 8);
    }

    public int getRecordSize() {
        return recordSize;
    }

    public int getKeyLength() {
        return keyLength;
    }

    /** Copies into rec the record whose key is the first key-length bytes of rec. */
    public int read(byte[] rec, int flags) throws FlexosException, InvalidParameterException {
        return file.read(rec, find(rec, true), 0, 0, recordSize);
    }

    /** Replaces the record with rec's key, or puts rec in the first empty slot. */
    public int write(byte[] rec, int flags, int lockFlags) throws FlexosException, InvalidParameterException {
        int pos = find(rec, false);
        if (pos < 0) {
            pos = find(new byte[keyLength], false);
        }
        if (pos < 0) {
            throw new FlexosException("file full", FlexosException.IO_ERROR);
        }
        return file.write(rec, pos, 0, 0, recordSize);
    }

    /** Zeroes the slot of the record with rec's key. */
    public int delete(byte[] rec) throws FlexosException, InvalidParameterException {
        return file.write(new byte[recordSize], find(rec, true), 0, 0, recordSize);
    }

    public void closeFull() throws FlexosException {
        file.closeFull();
    }

    /** File position of the slot with key's first key-length bytes; when absent -1, or "record not found". */
    private int find(byte[] key, boolean mustExist) throws FlexosException {
        byte[] block = new byte[BLOCK_SIZE];
        for (int blk = BLOCK_SIZE; blk + BLOCK_SIZE <= file.length(); blk += BLOCK_SIZE) {
            file.read(block, blk, 0, 0, BLOCK_SIZE);
            for (int ptr = 4; ptr <= BLOCK_SIZE - recordSize; ptr += recordSize) {
                int i = 0;
                while (i < keyLength && block[ptr + i] == key[i]) {
                    i++;
                }
                if (i == keyLength) {
                    return blk + ptr;
                }
            }
        }
        if (mustExist) {
            throw new FlexosException("record not found", FlexosException.RECORD_NOT_FOUND);
        }
        return -1;
    }
}
