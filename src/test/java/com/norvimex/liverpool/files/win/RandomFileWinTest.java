/*
 * Checks RandomFileWin: create, appending and offset writes, range reads, the length in its
 * configuration, re-creating after close, renaming into a new directory, delete, and a
 * MatrixFileWin appending through it.
 */
package com.norvimex.liverpool.files.win;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.IFile;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomFileWinTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createAppendWriteAtOffsetReadRenameDelete() throws Exception {
        File f = new File(tmp.getRoot(), "RANDOM.DAT");
        IFile random = FileManager.createFile(f.getPath(), FileManager.RANDOM_FILE, "rw", -1);
        assertTrue(random instanceof RandomFileWin);
        assertFalse(random.exists());

        // create(null) works here with no distribution value.
        random.create(null);
        random.write("HOLA MUNDO".getBytes());
        // A null offset appends, so the file holds "HOLA MUNDO!!", twelve bytes.
        random.write(null, "!!".getBytes());
        // Offset 5 overwrites the five bytes "MUNDO" in place and leaves the length at 12.
        random.write(new Integer(5), "mundo".getBytes());
        assertEquals("HOLA mundo!!", new String(random.read()));
        assertEquals("mundo", new String(random.read(5, 5)));
        assertEquals(12, random.length());
        assertEquals(new Integer(12), random.getConfig().get("recLength"));
        assertTrue(random.exists());

        random.close();
        // Re-creating after close empties the file again.
        random.create(null);
        assertEquals(0, random.length());

        random.write("X".getBytes());
        random.close();
        // The target directory does not exist before the rename; the next lines find the file
        // under its new name there.
        assertTrue(random.renameFile(tmp.getRoot().getPath() + "/moved/", "RANDOM.BAK"));
        assertFalse(random.exists());
        // A second handle, opened read-only on the new path, reads the one byte written before the
        // rename.
        IFile moved = FileManager.createFile(tmp.getRoot().getPath() + "/moved/RANDOM.BAK", FileManager.RANDOM_FILE, "r", -1);
        assertEquals("X", new String(moved.read()));
        assertTrue(moved.delete());
        assertFalse(moved.exists());
    }

    @Test
    public void matrixFileAppendsThroughRandomFileWin() throws Exception {
        File f = new File(tmp.getRoot(), "MATRIX.DAT");
        // As with MatrixFile, both byte and String writes are expected to append in order.
        IFile matrix = FileManager.createFile(f.getPath(), FileManager.MATRIX_FILE, "rw", -1, false, 3);
        assertTrue(matrix instanceof MatrixFileWin);
        matrix.write("REG1".getBytes());
        matrix.write("REG2");
        matrix.close();
        assertEquals("REG1REG2", new String(Files.readAllBytes(f.toPath())));
    }
}
