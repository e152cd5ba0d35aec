/*
 * On the platform where FileManager gives ExtFileEnhanced for EXT_FILE, checks writing, appending,
 * reading, listing with the 4690 filename filter and deleting, and that FORCE_FILE still yields a
 * plain ExtFile. Files listed from the directory come back as ExtFileEnhanced and read the same
 * bytes as the handle that wrote them.
 */
package com.norvimex.liverpool.files.os4690;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvimex.liverpool.files.ExtFile;
import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.FilenameFilterManager;
import com.norvimex.liverpool.files.IFile;
import com.norvimex.liverpool.files.IFilenameFilter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtFileEnhancedTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeReadListAndDelete() throws Exception {
        String path = tmp.getRoot().getPath() + "/TLOG.001";
        IFile ext = FileManager.createFile(path, FileManager.EXT_FILE, "rw", -1);
        assertTrue(ext instanceof ExtFileEnhanced);
        assertEquals(ExtFile.class, FileManager.createFile(path, FileManager.FORCE_FILE, "rw", -1).getClass());

        ext.create(null);
        ext.write("uno".getBytes());
        ext.write(new Integer(-1), ",dos".getBytes());
        assertEquals("uno,dos", new String(ext.read()));
        assertEquals(7, ext.length());
        assertTrue(ext.exists());
        assertEquals("TLOG.001", ext.getName());
        assertEquals(new File(path).lastModified(), ext.lastModified());
        // Two more names in the folder, so the listing has three entries and the filter has
        // something to leave out.
        tmp.newFile("TLOG.A");
        tmp.newFile("EJ.002");

        IFile dir = FileManager.createFile(tmp.getRoot().getPath(), FileManager.EXT_FILE, "r", -1);
        assertTrue(dir.isDirectory());
        assertEquals(3, dir.listFiles().length);
        // Of TLOG.001, TLOG.A and EJ.002, only TLOG.001 has the TLOG prefix and an all-digit
        // extension, so one file is expected.
        IFilenameFilter filter = FilenameFilterManager.createFilenameFilter(false, "TLOG", "", "NUMBER");
        assertTrue(filter instanceof ExtFilenameFilter4690);
        IFile[] tlogs = dir.listFiles(filter);
        assertEquals(1, tlogs.length);
        assertTrue(tlogs[0] instanceof ExtFileEnhanced);
        assertEquals("uno,dos", new String(tlogs[0].read()));

        // Offset 4 on "uno,dos" replaces the three bytes "dos" and extends the file by one byte,
        // giving "uno,DOS!".
        ext.write(new Integer(4), "DOS!".getBytes());
        assertEquals("uno,DOS!", new String(ext.read()));

        assertTrue(ext.delete());
        assertFalse(ext.exists());
    }
}
