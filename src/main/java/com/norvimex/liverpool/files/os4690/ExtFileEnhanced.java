package com.norvimex.liverpool.files.os4690;

import com.ibm.OS4690.File4690;
import com.ibm.OS4690.FileInputStream4690;
import com.ibm.OS4690.FileOutputStream4690;
import com.ibm.OS4690.FilenameFilter4690;
import com.norvimex.liverpool.files.ExtFile;
import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.IFile;
import com.norvimex.liverpool.files.IFilenameFilter;
import com.norvimex.liverpool.saf.OS4690Utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

/**
 * OS4690 external file that uses File4690 streams when OS4690Utils.isEnhanced() and falls back to
 * ExtFile otherwise.
 */
public class ExtFileEnhanced extends ExtFile {

    /**
     * Set only by open() in enhanced mode; close() just drops it, since streams are opened and
     * closed per call.
     */
    private File4690 file;

    public ExtFileEnhanced(String fileName) {
        // No open mode and recLength -1.
        this(fileName, null, -1);
    }

    public ExtFileEnhanced(String fileName, String openMode, int recLength) {
        super(fileName, openMode, recLength);
    }

    public String getAbsolutePath() throws Exception {
        validateOpen();
        if (OS4690Utils.isEnhanced()) {
            return file.getAbsolutePath();
        } else {
            return super.getAbsolutePath();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#exists()
     * @throws FileException
     */

    public boolean exists() throws FileException {
        validateOpen();
        if (OS4690Utils.isEnhanced()) {
            return file.exists();
        } else {
            return super.exists();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.IFile#delete()
     * @throws FileException
     */
    public boolean delete() throws FileException {
        validateOpen();
        // Deleting a file that does not exist counts as success.
        if (!exists()) {
            return true;
        }

        if (OS4690Utils.isEnhanced()) {
            return file.delete();
        } else {
            return super.delete();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#open()
     * @throws FileException
     */
    public void open() throws FileException {
        if (OS4690Utils.isEnhanced()) {
            file = new File4690(getFileName());
        } else {
            super.open();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#write(java.lang.Object,
     * byte[])
     * @throws FileException
     */
    public void write(Object key, byte[] b) throws FileException {
        // An offset of -1 from getValidOffset means append; any other value writes at that offset.
        int off = getValidOffset(key);
        if (off == -1) {
            writeAppend(b);
        } else if (!OS4690Utils.isEnhanced()) {
            super.write(key, b);
        } else {
            validateOpen();
            // The stream can't seek, so b is laid over the file's bytes at the offset and the
            // whole file is written back.
            byte[] data = exists() ? read() : new byte[0];
            if (data.length < off + b.length) {
                data = Arrays.copyOf(data, off + b.length);
            }
            System.arraycopy(b, 0, data, off, b.length);
            FileOutputStream4690 fos = null;
            try {
                // Writes through a fresh stream, not in append mode, and closes it in finally; a
                // close failure is reported even after a successful write.
                fos = new FileOutputStream4690(file);
                fos.write(data);
            } catch (Exception e) {
                throw new FileException("Error write ExtFile4690: " + e, e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        throw new FileException("Error close on write ExtFile4690: " + e, e);
                    }
                }
            }
        }

    }

    /**
     * Uses the File4690 stream in append mode when OS4690Utils.isEnhanced(), and ExtFile otherwise.
     */
    protected void writeAppend(byte[] b) {
        // validate and open if necessary
        validateOpen();
        if (!OS4690Utils.isEnhanced()) {
            super.writeAppend(b);
            return;
        }

        // open the stream
        FileOutputStream4690 fos = null;
        boolean written = false;
        try {
            fos = new FileOutputStream4690(file, true);
            fos.write(b);
            written = true;
        } catch (Exception e) {
            throw new FileException("Error writeAppend ExtFileEnhanced " + e, e);
        } finally {
            try {
                // close the stream
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                // After a failed write, the write's exception is the one reported.
                if (written)
                    throw new FileException("Error close on writeAppend ExtFileWin: " + e, e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#write(byte[])
     * @throws FileException
     */
    public void write(byte[] b) throws FileException {
        // validate and open if necessary
        validateOpen();
        // In enhanced mode the stream is opened without append, so the content is written from the
        // start of the file.
        if (OS4690Utils.isEnhanced()) {

            // open the stream
            FileOutputStream4690 fos = null;
            try {
                fos = new FileOutputStream4690(file);
                fos.write(b);
            } catch (Exception e) {
                throw new FileException("Error read ExtFile4690: " + e, e);
            } finally {
                if (fos != null) {
                    try {
                        // close the stream
                        fos.close();
                    } catch (IOException e) {
                        throw new FileException("Error close on write ExtFile4690: " + e, e);
                    }
                }
            }
        } else {
            super.write(b);
        }

    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#write(java.lang.String)
     * @throws FileException
     */
    public void write(String s) throws FileException {
        // Uses the platform default charset.
        write(s.getBytes());
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.IFile#close()
     * @throws FileException
     */
    public void close() throws FileException {
        file = null;
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.IFile#length()
     * @throws FileException
     */
    public long length() throws FileException {
        validateOpen();
        if (OS4690Utils.isEnhanced()) {
            return file.length();
        } else {
            return super.length();
        }
    }

    public byte[] read(Object key) throws FileException {
        throw new FileException("Method not implemented");
    }

    public byte[] read(int offset, int size) throws FileException {
        throw new FileException("Method not sopported");
    }

    public byte[] read() throws FileException {
        validateOpen();
        // Buffer is sized from length() before reading; the cast limits it to files under 2 GB.
        byte[] readBytes = new byte[(int) length()];
        if (OS4690Utils.isEnhanced()) {
            FileInputStream4690 fis = null;
            try {
                fis = new FileInputStream4690(file);
                // A single read call fills the buffer; the byte count it returns is not checked.
                fis.read(readBytes);
            } catch (Exception e) {
                throw new FileException("Error read ExtFile4690: " + e, e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        throw new FileException("Error close on read ExtFile4690: " + e, e);
                    }
                }
            }
        } else {
            return super.read();
        }
        return readBytes;
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.IFile#getConfig()
     * @throws FileException
     */
    public Map getConfig() throws FileException {
        throw new FileException("Method not implemented");
    }

    /*
     * (non-Javadoc)
     * @see
     * com.norvimex.liverpool.files.AbstractFile#renameFile(java.lang.String, java.lang.String)
     * @throws FileException
     */

    public boolean renameFile(String renameDirectory, String renameName) throws FileException {
        throw new FileException("Method not implemented");
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#lastModified()
     * @throws FileException
     */

    public long lastModified() throws FileException {
        validateOpen();
        if (OS4690Utils.isEnhanced()) {
            return file.lastModified();
        } else {
            return super.lastModified();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#isDirectory()
     * @throws FileException
     */

    public boolean isDirectory() throws FileException {
        validateOpen();
        if (OS4690Utils.isEnhanced()) {
            return file.isDirectory();
        } else {
            return super.isDirectory();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#listFiles(com.norvimex.liverpool.files.IFilenameFilter)
     * @throws FileException
     */

    public IFile[] listFiles(IFilenameFilter filter) throws FileException {

        validateOpen();
        IFile[] result;
        if (OS4690Utils.isEnhanced()) {
            File4690[] files;
            if (filter == null) {
                files = file.listFiles();
            } else {
                // The filter must come from a filter whose getFilenameFilter returns a
                // FilenameFilter4690, as ExtFilenameFilter4690 does, or the cast fails.
                files = file.listFiles((FilenameFilter4690) filter.getFilenameFilter());
            }
            // listFiles gives null when the path is not a directory or cannot be read.
            if (files == null) {
                throw new FileException("Error listFiles ExtFile4690: " + getFileName());
            }
            result = new IFile[files.length];
            for (int n = 0; n < files.length; n++) {
                // Each entry is wrapped through FileManager as a read-only EXT_FILE with no record
                // length.
                result[n] = FileManager.createFile(files[n].getAbsolutePath(), FileManager.EXT_FILE, FileManager.READ_ONLY, -1);
            }
        } else {
            result = super.listFiles(filter);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#getName()
     * @throws FileException
     */
    public String getName() throws FileException {
        validateOpen();
        if (OS4690Utils.isEnhanced()) {
            return file.getName();
        } else {
            return super.getName();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#getFile()
     * @throws FileException
     */
    public File getFile() {
        throw new FileException("Method not implemented");
    }
}
