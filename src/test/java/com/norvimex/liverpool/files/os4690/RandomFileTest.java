/*
 * Checks the 4690 RandomFile: create with a distribution value from 1 to 5, byte and String
 * writes, writes at Integer or Long offsets, reads of a range, the length in its configuration,
 * delete, and a MatrixFile writing through it.
 */
package com.norvimex.liverpool.files.os4690;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.IFile;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createWriteReadDelete() throws Exception {
        File f = new File(tmp.getRoot(), "RANDOM.DAT");
        IFile random = FileManager.createFile(f.getPath(), FileManager.RANDOM_FILE, "rw", -1);
        assertTrue(random instanceof RandomFile);
        assertFalse(random.exists());
        for (int distribution = 1; distribution <= 5; distribution++) {
            // Each create starts the file again empty, so every round ends with exactly the ten
            // bytes just written.
            random.create(new Integer(distribution));
            random.write("HOLA MUNDO".getBytes());
            assertEquals(10, random.length());
        }
        // A create with no later write leaves length 0.
        random.create(new Integer(1));
        assertEquals(0, random.length());
        try {
            random.create(new Integer(6));
            fail("distribution outside 1 to 5");
        } catch (FileException expected) {
        }

        random.write("HOLA MUNDO");
        random.write(new Integer(5), "mundo".getBytes());
        random.write(new Long(10), "!!".getBytes());
        random.write("?".getBytes());
        // Trace: "HOLA MUNDO" is 10 bytes, offset 5 overwrites "MUNDO" with "mundo", Long offset
        // 10 adds "!!" at the end for 12, then a plain byte write appends "?" for 13.
        assertEquals("HOLA mundo!!?", new String(random.read()));
        assertEquals("mundo", new String(random.read(5, 5)));
        // Only one byte lies from offset 12 on, so a request for five returns just "?".
        assertEquals("?", new String(random.read(12, 5)));
        // recLength in the configuration equals the file length of 13.
        assertEquals(new Integer(13), random.getConfig().get("recLength"));
        assertTrue(random.exists());
        random.close();
        assertTrue(random.delete());
        assertFalse(random.exists());
    }

    @Test
    public void matrixFileOnAControllerWritesThroughRandomFile() throws Exception {
        File f = tmp.newFile("MATRIX.DAT");
        // The last two arguments are passed to FileManager as given; the test only checks that
        // byte and String writes append in order.
        IFile matrix = FileManager.createFile(f.getPath(), FileManager.MATRIX_FILE, "rw", -1, false, 3);
        assertTrue(matrix instanceof MatrixFile);
        matrix.write("REG1".getBytes());
        matrix.write("REG2");
        matrix.close();
        assertEquals("REG1REG2", new String(Files.readAllBytes(f.toPath())));
    }
}
