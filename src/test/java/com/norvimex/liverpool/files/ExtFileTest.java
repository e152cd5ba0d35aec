/*
 * Exercises ExtFile through the IFile interface on files in a JUnit temporary folder: byte and
 * String writes, writes at an offset, renaming into a new directory, deleting, and listing a
 * directory with the filters FilenameFilterManager builds. It also checks that an ExtFileEnhanced
 * made directly writes and reads like ExtFile. The helpers set and names turn file lists into
 * sorted name sets, so listings compare without depending on the order the directory returns them
 * in.
 */
package com.norvimex.liverpool.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvimex.liverpool.files.os4690.ExtFileEnhanced;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeAppendReadRenameDelete() throws Exception {
        File f = tmp.newFile("old.txt");
        // The test expects EXT_FILE and FORCE_FILE both to give a plain ExtFile here, with -1
        // passed as the record length.
        IFile ext = FileManager.createFile(f.getPath(), FileManager.EXT_FILE, "rw", -1);
        assertEquals(ExtFile.class, ext.getClass());
        assertEquals(ExtFile.class, FileManager.createFile(f.getPath(), FileManager.FORCE_FILE, "rw", -1).getClass());

        // rename as the first call on a new ExtFile
        String dir = tmp.getRoot().getPath() + "/renamed/";
        // The target directory does not exist before this call, yet the rename is expected to
        // succeed and leave nothing at the old path.
        assertTrue(ext.renameFile(dir, "new.txt"));
        assertFalse(ext.exists());

        IFile renamed = FileManager.createFile(dir + "new.txt", FileManager.EXT_FILE, "rw", -1);
        renamed.create(null);
        renamed.write("uno".getBytes());
        // An offset of -1 appends, so "uno" plus ",dos" gives seven bytes.
        renamed.write(new Integer(-1), ",dos".getBytes());
        assertEquals("uno,dos", new String(renamed.read()));
        assertEquals(7, renamed.length());
        assertEquals("new.txt", renamed.getName());
        assertFalse(renamed.isDirectory());
        assertEquals(new File(dir + "new.txt").lastModified(), renamed.lastModified());
        // A String write replaces the whole content, so "uno,dos" becomes just "tres".
        renamed.write("tres");
        assertArrayEquals("tres".getBytes(), renamed.read());
        // a write at an offset replaces those bytes and keeps the rest of the file
        renamed.write(new Integer(1), "RE".getBytes());
        assertEquals("tREs", new String(renamed.read()));
        try {
            renamed.write("x", "y".getBytes());
            fail("the offset must be an Integer");
        } catch (FileException expected) {
        }
        assertTrue(renamed.delete());
        assertFalse(renamed.exists());
    }

    @Test
    public void extFileEnhancedOffA4690WritesAsExtFile() throws Exception {
        File f = tmp.newFile("TLOG.001");
        ExtFileEnhanced ext = new ExtFileEnhanced(f.getPath());
        // Trace: "uno", then -1 appends ",dos", then offset 0 overwrites the first three bytes,
        // giving "UNO,dos".
        ext.write("uno".getBytes());
        ext.write(new Integer(-1), ",dos".getBytes());
        ext.write(new Integer(0), "UNO".getBytes());
        assertEquals("UNO,dos", new String(ext.read()));
        assertEquals("TLOG.001", ext.getName());
    }

    @Test
    public void listFilesWithFilters() throws Exception {
        String[] names = { "TLOG.001", "TLOG.A", "TLOGX", "EJ.002", "tlog.txt" };
        for (int i = 0; i < names.length; i++) {
            tmp.newFile(names[i]);
        }
        IFile dir = FileManager.createFile(tmp.getRoot().getPath(), FileManager.EXT_FILE, "r", -1);
        assertTrue(dir.isDirectory());
        assertEquals(5, dir.listFiles().length);
        // The prefix "tlog" also matches the upper-case names, so the prefix match ignores case;
        // an empty suffix lets any ending through.
        assertEquals(set("TLOG.001", "TLOG.A", "TLOGX", "tlog.txt"),
                names(dir.listFiles(FilenameFilterManager.createFilenameFilter(false, "tlog", "", null))));
        assertEquals(set("tlog.txt"), names(dir.listFiles(FilenameFilterManager.createFilenameFilter(false, "", ".TXT", null))));
        // With "NUMBER" only TLOG.001 and EJ.002 pass, the two names whose extension is all
        // digits.
        assertEquals(set("TLOG.001", "EJ.002"),
                names(dir.listFiles(FilenameFilterManager.createFilenameFilter(true, null, null, "NUMBER"))));
    }

    /**
     * TreeSet sorts the names, so two sets with the same names compare equal whatever the listing
     * order.
     */
    static Set set(String... names) {
        return new TreeSet(Arrays.asList(names));
    }

    static Set names(IFile[] files) {
        Set names = new TreeSet();
        for (int i = 0; i < files.length; i++) {
            names.add(files[i].getName());
        }
        return names;
    }
}
