/*
 * Checks DirectFileWin through FileManager: numbered fixed-length records over a twelve-byte file,
 * the reported length, and FileException past the last record.
 */
package com.norvimex.liverpool.files.win;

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

public class DirectFileWinTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsRecordNAndFailsPastTheEnd() throws Exception {
        File f = tmp.newFile("DIRECT.DAT");
        FileOutputStream out = new FileOutputStream(f);
        out.write("AAAABBBBCCCC".getBytes());
        out.close();

        IFile direct = FileManager.createFile(f.getPath(), FileManager.DIRECT_FILE, "r", 4);
        assertTrue(direct instanceof DirectFileWin);
        // Record 2 starts at byte (2 - 1) * 4 = 4, giving "BBBB"; reading record 1 afterwards
        // shows reads can go backwards.
        assertEquals("BBBB", new String(direct.read(new Integer(2))));
        assertEquals("AAAA", new String(direct.read(new Integer(1))));
        assertEquals(12, direct.length());
        try {
            // Record 4 would start at byte 12, where the file ends.
            direct.read(new Integer(4));
            fail("record past the end");
        } catch (FileException expected) {
        }
        direct.close();
    }
}
