/*
 * Checks the 4690 KeyFile on files laid out by KeyedFileLayout: records found by a String or
 * Integer key, a missing key read as null, deletion, the configuration it reports, reading again
 * after close, and FileException for a second delete or a write through a read-only handle. A
 * second test repeats the main steps with keys of raw text.
 */
package com.norvimex.liverpool.files.os4690;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.IFile;
import com.norvimex.liverpool.files.KeyedFileLayout;
import com.norvimex.liverpool.util.PackedDecimal;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeReadDeleteAndConfig() throws Exception {
        // 16-byte records, a 3-byte key and divisor 2, so the file is (2 + 1) * 512 = 1536 bytes.
        File f = KeyedFileLayout.create(tmp.newFile("ITEM.DAT"), 16, 3, 2);
        IFile keyed = FileManager.createFile(f.getPath(), FileManager.KEYED_FILE, "rw", -1);
        assertTrue(keyed instanceof KeyFile);

        // The key is the packed form of "12345", placed in the first three bytes of the record to
        // match the key length of 3.
        byte[] rec = KeyedFileLayout.record(new PackedDecimal("12345").getBytes(), "ARROZ", 16);
        keyed.write(rec);
        keyed.write(KeyedFileLayout.record(new PackedDecimal("67890").getBytes(), "SAL", 16));
        assertArrayEquals(rec, keyed.read("12345"));
        // An Integer key finds the record as its digits in a String would; bytes 3 to 5 are the
        // text after the key.
        assertEquals("SAL", new String(keyed.read(new Integer(67890)), 3, 3));
        assertNull(keyed.read("11111"));

        Map config = keyed.getConfig();
        assertEquals(new Integer(3), config.get("keyLen"));
        assertEquals(new Integer(16), config.get("recLength"));

        keyed.deleteRecord("12345");
        assertNull(keyed.read("12345"));
        // After close, the next read on the same object is expected to open the file again.
        keyed.close();
        assertEquals("SAL", new String(keyed.read("67890"), 3, 3));
        try {
            // A deleted key now counts as absent, so deleting it a second time raises
            // FileException.
            keyed.deleteRecord("12345");
            fail("deleted already");
        } catch (FileException expected) {
        }
        keyed.close();
    }

    @Test
    public void asciiKeys() throws Exception {
        File f = KeyedFileLayout.create(tmp.newFile("CLI.DAT"), 20, 4, 2);
        // With the extra argument true the keys are the record's own text, such as C001; this
        // handle is opened read-only.
        IFile keyed = FileManager.createFile(f.getPath(), FileManager.KEYED_FILE, "r", -1, true);
        try {
            keyed.write(KeyedFileLayout.record("C001".getBytes(), "JUAN", 20));
            fail("opened read-only");
        } catch (FileException expected) {
        }
        keyed = FileManager.createFile(f.getPath(), FileManager.KEYED_FILE, "rw", -1, true);
        byte[] rec = KeyedFileLayout.record("C001".getBytes(), "JUAN", 20);
        keyed.write(rec);
        keyed.write(KeyedFileLayout.record("C002".getBytes(), "ANA", 20));
        assertArrayEquals(rec, keyed.read("C001"));
        keyed.deleteRecord("C001");
        assertNull(keyed.read("C001"));
        // "ANA" starts at byte 4, right after the 4-byte key.
        assertEquals("ANA", new String(keyed.read("C002"), 4, 3));
        keyed.close();
    }
}
