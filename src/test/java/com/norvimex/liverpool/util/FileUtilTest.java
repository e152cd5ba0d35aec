/*
 * Round-trips a small text through each FileUtil zip and unzip form: file to file, file to bytes,
 * bytes to bytes under an entry name, zip to an existing or a new destination file, and IFile to
 * IFile. It also checks two FileException cases: an IFile that is not EXT_FILE, and zipping an
 * absent file.
 */
package com.norvimex.liverpool.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.IFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

    /**
     * An instance rule, so each test gets a new folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipsAndUnzipsFilesBytesAndIFiles() throws Exception {
        byte[] data = "0001 VENTA 150.00\r\n0002 VENTA 20.00\r\n".getBytes();
        File original = tmp.newFile("TLOG.DAT");
        FileOutputStream out = new FileOutputStream(original);
        out.write(data);
        out.close();

        File image = tmp.newFile("TLOG.ZIP");
        // Writes the archive into image, which TemporaryFolder has already created empty.
        FileUtil.zipFile(original, image);
        assertArrayEquals(data, FileUtil.unzipFile(image));
        // The one-argument zipFile returns the archive as bytes in memory.
        assertArrayEquals(data, FileUtil.unzipFile(FileUtil.zipFile(original)));
        assertArrayEquals(data, FileUtil.unzipFile(FileUtil.zipFile(data, "TLOG.DAT")));

        File dest = tmp.newFile("TLOG.OUT");
        FileUtil.unzipFile(image, dest);
        assertArrayEquals(data, Files.readAllBytes(dest.toPath()));

        File dest2 = new File(tmp.getRoot(), "TLOG.OUT2");
        // The entry name differs from the original file name, yet unzipping still yields the data;
        // dest2 does not exist beforehand, so unzipFile creates it.
        FileUtil.unzipFile(FileUtil.zipFile(data, "X"), dest2);
        assertArrayEquals(data, Files.readAllBytes(dest2.toPath()));

        IFile zipped = FileManager.createFile(image.getPath(), FileManager.EXT_FILE, "r", -1);
        IFile dest3 = FileManager.createFile(tmp.getRoot().getPath() + "/TLOG.OUT3", FileManager.EXT_FILE, "rw", -1);
        FileUtil.unzipFile(zipped, dest3);
        assertArrayEquals(data, dest3.read());

        // The same archive opened as RANDOM_FILE must be refused with FileException.
        IFile random = FileManager.createFile(image.getPath(), FileManager.RANDOM_FILE, "r", -1);
        try {
            FileUtil.unzipFile(random, dest3);
            fail("only EXT_FILE has a java.io.File");
        } catch (FileException expected) {
        }
        try {
            // NONE is never created, so zipping it must fail with FileException.
            FileUtil.zipFile(new File(tmp.getRoot(), "NONE"));
            fail("missing file");
        } catch (FileException expected) {
        }
    }
}
