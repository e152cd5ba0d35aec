/*
 * Checks KeyFileWin on files laid out by KeyedFileLayout: packed and text keys, lookups by String
 * or Integer, a missing key read as null, deletion, reading again after close, records that
 * overflow their home block, and FileException for a wrong key type, a blank record, a missing
 * file and a file with no free room. Each test builds its own file, so its header values are
 * known.
 */
package com.norvimex.liverpool.files.win;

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
import java.io.RandomAccessFile;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyFileWinTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void packedKeysWriteReadDeleteAndReopenAfterClose() throws Exception {
        // Divisor 4 makes a header block plus four data blocks.
        File f = KeyedFileLayout.create(tmp.newFile("ITEM.DAT"), 16, 3, 4);
        IFile keyed = FileManager.createFile(f.getPath(), FileManager.KEYED_FILE, "rw", -1);
        assertTrue(keyed instanceof KeyFileWin);

        byte[] rec1 = KeyedFileLayout.record(new PackedDecimal("12345").getBytes(), "ARROZ", 16);
        byte[] rec2 = KeyedFileLayout.record(new PackedDecimal("67890").getBytes(), "FRIJOL", 16);
        keyed.write(rec1);
        keyed.write(rec2);

        assertArrayEquals(rec1, keyed.read("12345"));
        assertArrayEquals(rec2, keyed.read(new Integer(67890)));
        assertNull(keyed.read("11111"));

        Map config = keyed.getConfig();
        assertEquals(new Integer(3), config.get("keyLen"));
        assertEquals(new Integer(16), config.get("recLength"));
        // (4 + 1) * 512 = 2560 bytes, the size KeyedFileLayout wrote, so the two writes did not
        // grow the file.
        assertEquals(5 * 512, keyed.length());

        // read, close, read again
        keyed.close();
        // The read after close is expected to open the file again.
        assertArrayEquals(rec2, keyed.read("67890"));

        // deleteRecord leaves the key with the rest of the record zeroed
        keyed.deleteRecord("12345");
        // A read after delete returns a record here, not null: the packed key followed by thirteen
        // zero bytes.
        assertArrayEquals(KeyedFileLayout.record(new PackedDecimal("12345").getBytes(), "", 16), keyed.read("12345"));
        keyed.close();
        // A second close on a closed file is expected not to throw.
        keyed.close();
    }

    @Test
    public void asciiKeys() throws Exception {
        // 20-byte records, 4-character keys and three data blocks.
        File f = KeyedFileLayout.create(tmp.newFile("CLI.DAT"), 20, 4, 3);
        IFile keyed = FileManager.createFile(f.getPath(), FileManager.KEYED_FILE, "rw", -1, true);
        byte[] rec = KeyedFileLayout.record("C001".getBytes(), "JUAN PEREZ", 20);
        keyed.write(rec);
        assertArrayEquals(rec, keyed.read("C001"));
        assertNull(keyed.read("C002"));
        keyed.close();
    }

    @Test
    public void relativeOffsetsFollowALinkToAnEarlierBlock() throws Exception {
        // With 100-byte records and divisor 2 the file has a header block and two data blocks of
        // 512 bytes each.
        File f = KeyedFileLayout.create(tmp.newFile("REL.DAT"), 100, 3, 2);
        RandomAccessFile header = new RandomAccessFile(f, "rw");
        // Changes one header byte before the file is opened, so this file differs from the plain
        // KeyedFileLayout one; the test then expects the overflow record to be found through a
        // link to block 1.
        header.seek(180);
        header.write(1);
        header.close();
        IFile keyed = FileManager.createFile(f.getPath(), FileManager.KEYED_FILE, "rw", -1, true);
        // the six keys hash to block 2, which holds five records, so the last one goes to block 1
        for (int i = 0; i < 6; i++) {
            keyed.write(KeyedFileLayout.record(("A" + i + "A").getBytes(), "R" + i, 100));
        }
        for (int i = 0; i < 6; i++) {
            // Bytes 3 and 4 of each record, after the 3-byte key, hold its text R0 to R5.
            assertEquals("R" + i, new String(keyed.read("A" + i + "A"), 3, 2));
        }
        keyed.close();
    }

    /**
     * The timeout fails the test instead of letting it hang if a write or read keeps searching.
     */
    @Test(timeout = 10000)
    public void errors() throws Exception {
        File f = KeyedFileLayout.create(tmp.newFile("ERR.DAT"), 16, 3, 2);
        IFile keyed = FileManager.createFile(f.getPath(), FileManager.KEYED_FILE, "rw", -1);
        try {
            keyed.read(new Long(1));
            fail("a key that is not String or Integer");
        } catch (FileException expected) {
        }
        try {
            keyed.write(new byte[16]);
            fail("an all-zero key marks an empty slot");
        } catch (FileException expected) {
        }
        try {
            // Opening succeeds; only the read of the absent file is expected to fail.
            FileManager.createFile(new File(tmp.getRoot(), "NONE.DAT").getPath(), FileManager.KEYED_FILE, "r", -1).read("1");
            fail("missing file");
        } catch (FileException expected) {
        }
        // one block of five records, all of the same home: the sixth finds no free block
        File full = KeyedFileLayout.create(tmp.newFile("FULL.DAT"), 100, 3, 1);
        // Divisor 1 leaves one data block of 512 bytes, and the keys K00 to K04 fill its five
        // 100-byte slots.
        IFile keyedFull = FileManager.createFile(full.getPath(), FileManager.KEYED_FILE, "rw", -1, true);
        for (int i = 0; i < 5; i++) {
            keyedFull.write(KeyedFileLayout.record(("K0" + i).getBytes(), "", 100));
        }
        try {
            // A sixth record has no other block to go to, so the write raises FileException.
            keyedFull.write(KeyedFileLayout.record("K05".getBytes(), "", 100));
            fail("no free block");
        } catch (FileException expected) {
        }
    }
}
