package com.norvimex.liverpool.files;

import com.norvimex.liverpool.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds an empty keyed file in the 4690 layout: header in block 0, then divisor empty 512-byte
 * blocks, hashing algorithm 0 and absolute block pointers.
 */
public class KeyedFileLayout {

    public static File create(File file, int recLength, int keyLength, int divisor) throws IOException {
        // Block 0 is the header and blocks 1 to divisor hold records. For example, divisor 2 gives
        // 3 × 512 = 1536 bytes.
        byte[] data = new byte[(divisor + 1) * 512];
        // Header fields: total blocks at 42, record length at 46, divisor at 48, key length at 54.
        // Every other header byte stays zero.
        Utils.setInt(divisor + 1, data, 42, 4);
        Utils.setInt(recLength, data, 46, 2);
        Utils.setInt(divisor, data, 48, 4);
        Utils.setInt(keyLength, data, 54, 2);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** A record of recLength bytes: the key bytes, then the text. */
    public static byte[] record(byte[] key, String text, int recLength) {
        byte[] rec = new byte[recLength];
        System.arraycopy(key, 0, rec, 0, key.length);
        // Key and text together must fit in recLength, or arraycopy throws.
        System.arraycopy(text.getBytes(), 0, rec, key.length, text.length());
        return rec;
    }
}
