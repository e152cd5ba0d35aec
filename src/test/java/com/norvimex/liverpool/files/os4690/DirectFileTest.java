/*
 * Checks the 4690 DirectFile through FileManager: fixed-length records numbered from 1 over a
 * twelve-byte file, and FileException for a read past the last record or on a file that is absent.
 */
package com.norvimex.liverpool.files.os4690;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.IFile;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsRecordNAndFailsPastTheEnd() throws Exception {
        File f = tmp.newFile("DIRECT.DAT");
        FileOutputStream out = new FileOutputStream(f);
        out.write("AAAABBBBCCCC".getBytes());
        out.close();

        // A record length of 4 over twelve bytes gives three records; no open mode is passed.
        IFile direct = FileManager.createFile(f.getPath(), FileManager.DIRECT_FILE, null, 4);
        assertTrue(direct instanceof DirectFile);
        assertEquals(12, direct.length());
        // Record 3 starts at byte (3 - 1) * 4 = 8, so it reads "CCCC"; the next line shows reads
        // can go backwards.
        assertEquals("CCCC", new String(direct.read(new Integer(3))));
        assertEquals("AAAA", new String(direct.read(new Integer(1))));
        try {
            // Record 4 would start at byte 12, which is the file length.
            direct.read(new Integer(4));
            fail("record past the end");
        } catch (FileException expected) {
        }
        direct.close();
        try {
            // createFile itself succeeds on the missing file; only the read is expected to fail.
            FileManager.createFile(tmp.getRoot().getPath() + "/NONE.DAT", FileManager.DIRECT_FILE, null, 4).read(new Integer(1));
            fail("missing file");
        } catch (FileException expected) {
        }
    }
}
