/*
 * Reads fixed-length records by 1-based record number from a DIRECT file through a POSFile handle,
 * and reports the file's length. The handle in the file field is opened lazily by read(Object) and
 * length(). open() closes any existing handle before making a new one, so at most one is held at a
 * time. A read that fails with one particular Flexos return code reopens the file and tries again,
 * and other failures become FileException. Every other IFile operation throws FileException.
 */
package com.norvimex.liverpool.files.os4690;

import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.InvalidParameterException;
import com.ibm.OS4690.POSFile;
import com.norvimex.liverpool.files.AbstractRandomFile;
import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.IFile;
import com.norvimex.liverpool.files.IFilenameFilter;
import com.norvimex.liverpool.saf.OS4690Utils;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Clase que se encarga de realizar un acceso a archivos tipo DIRECT.
 * 
 * 
 */
public class DirectFile extends AbstractRandomFile {

    private static final Logger logger = Logger.getLogger(DirectFile.class.getName());    
    /**
     * The open POSFile handle, or null when closed; read and length open it on demand, and close
     * resets it to null.
     */
    private POSFile             file;

    /**
     * The record length set here sizes every read buffer and scales record numbers to byte offsets
     * in read(Object).
     */
    public DirectFile(String fileName, int recLength) {
        // Fixed record length is passed up with no open mode.
        super(fileName, null, recLength, FileManager.DIRECT_FILE);
        logger.debug(getLogTag() + "DirectFile recLength=" + recLength);
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#open()
     * @throws FileException
     */
    public void open() throws FileException {
        try {
            // Closing first keeps a reopen, such as the retry in read(Object), from holding two
            // handles to the same file.
            if (file != null)
                close();
            // The handle is always opened with mode "r", so nothing in this class writes through
            // it.
            file = new POSFile(getFileName(), "r", 0x10);
            logger.debug(getLogTag() + "OPENED!");
        } catch (FlexosException e) {
            logger.error("Open error: " + e, e);
            throw new FileException(e);
        } catch (InvalidParameterException e) {
            // Unlike FlexosException, an InvalidParameterException is wrapped without being
            // logged.
            throw new FileException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#close()
     * @throws FileException
     */
    public void close() throws FileException {
        if (file != null) {
            try {
                // If closeFull throws, the method exits before the null assignment below, so the
                // handle field stays set.
                file.closeFull();
            } catch (FlexosException e) {
                throw new FileException(e);
            }
            logger.debug(getLogTag() + "CLOSED!");
        }
        // Reached whether or not a handle was open, so close() on a closed file does nothing.
        file = null;
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#read(java.lang.Object)
     * @throws FileException
     */
    public byte[] read(Object key) throws FileException {
        // The key is converted once to an int record number before the loop, and retries reuse it.
        int recNum = validateInteger(key);

        // The loop exists only to retry after a reopen: each pass returns the record, continues
        // after reopening, or throws.
        while (true) {
            try {
                if (file == null)
                    open();

                // Record numbers start at 1: with a record length of 50, record 3 starts at byte
                // (3 - 1) * 50 = 100.
                int offset = (recNum - 1) * getRecLength();
                byte[] buffer = new byte[getRecLength()];

                // The return value, the number of bytes read, goes to validateBytes together with
                // the record number before the buffer is returned.
                int bytes = file.read(buffer, offset, 0, 1, getRecLength());
                validateBytes(bytes, recNum);

                // The hex dump covers only the bytes actually read, while the returned buffer
                // always has the full record length.
                logger.debug(getLogTag() + "Read rec=" + recNum + " Data:[" + OS4690Utils.buffToHex(buffer, 0, bytes) + "]");
                return buffer;
            } catch (FlexosException e) {
                int rc = e.getReturnCode();
                // This return code is handled by reopening and retrying the same record; the loop
                // has no retry count, so it ends only on success or a different error.
                if (rc == -2131556624) {
                    logger.warn(getLogTag() + " was restricted, re-open... ");
                    // open() may itself throw FileException, which leaves the loop.
                    open();
                    continue;
                }
                logger.error(getLogTag() + "Error read rec=" + recNum, e);
                throw new FileException(e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.IDirectReadFile#length()
     * @throws FileException
     */
    public long length() throws FileException {
        // Opens lazily, so length() can be called first; the handle then stays open for later
        // reads.
        if (file == null)
            open();
        try {
            return file.length();
        } catch (FlexosException e) {
            throw new FileException(e);
        }
    }

  ///////// Metodos no implementados /////////
    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#create(java.lang.Object)
     * @throws FileException
     */
    public void create(Object key) throws FileException {
        // From here on every method throws FileException; only open, close, read(Object) and
        // length do any work.
        throw new FileException("Method not sopported");
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#write(java.lang.Object,
     * byte[])
     * @throws FileException
     */
    public void write(Object key, byte[] b) throws FileException {
        throw new FileException("Method not implemented");
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#write(byte[])
     * @throws FileException
     */
    public void write(byte[] b) throws FileException {
        throw new FileException("Method not sopported");
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#write(java.lang.String)
     * @throws FileException
     */

    public void write(String s) throws FileException {
        throw new FileException("Method not sopported");
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.IDirectReadFile#read(long, int)
     * @throws FileException
     */
    public byte[] read(long offset, int size) throws FileException {
        throw new FileException("Method not sopported");
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.IFile#read()
     * @throws FileException
     */
    public byte[] read() throws FileException {
        throw new FileException("Method not sopported");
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
     * @see com.norvimex.liverpool.files.AbstractFile#delete()
     * @throws FileException
     */
    public boolean delete() throws FileException {
        throw new FileException("Method not implemented");
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#lastModified()
     * @throws FileException
     */
    public long lastModified() throws FileException {
        throw new FileException("Method not implemented");
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#exists()
     * @throws FileException
     */
    public boolean exists() throws FileException {
        throw new FileException("Method not implemented");
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#isDirectory()
     * @throws FileException
     */
    public boolean isDirectory() throws FileException {
        throw new FileException("Method not implemented");
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#listFiles()
     * @throws FileException
     */
    public IFile[] listFiles() throws FileException {
        throw new FileException("Method not implemented");
    }

    /*
     * (non-Javadoc)
     * @see
     * com.norvimex.liverpool.files.AbstractFile#listFiles(com.norvimex.liverpool
     * .files.IFilenameFilter)
     * @throws FileException
     */
    public IFile[] listFiles(IFilenameFilter filter) throws FileException {
        throw new FileException("Method not implemented");
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#getName()
     * @throws FileException
     */
    public String getName() throws FileException {
        throw new FileException("Method not implemented");
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#getFile()
     * @throws FileException
     */
    public File getFile() {
        // getFile declares no throws clause yet throws FileException, so FileException must be an
        // unchecked exception.
        throw new FileException("Method not implemented");
    }

    public void deleteRecord(Object key) throws FileException {
        // Deleting a record is refused like every other write operation.
        throw new FileException("Method not sopported");
    }
}
