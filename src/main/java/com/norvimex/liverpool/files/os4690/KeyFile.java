/*
 * Reads, writes and deletes records of a keyed file through a KeyedFile handle, with records
 * looked up by a String or Integer key. The handle is opened lazily in mode "r" or "rw". Opening
 * copies the file's record size and key length into recLength and keyLen, which every later call
 * depends on. Keys are encoded as packed decimal, or as ISO-8859-1 bytes for ASCII key files, and
 * placed at the front of a record-sized buffer. Errors that SafUtil.isRetryError accepts make
 * read, write and deleteRecord reopen the file and loop; other errors become FileException.
 */
package com.norvimex.liverpool.files.os4690;

import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.InvalidParameterException;
import com.ibm.OS4690.KeyedFile;
import com.norvimex.liverpool.files.AbstractFile;
import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.IFile;
import com.norvimex.liverpool.files.IFilenameFilter;
import com.norvimex.liverpool.saf.OS4690Utils;
import com.norvimex.liverpool.util.PackedDecimal;
import com.norvimex.liverpool.util.SafUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Clase que se encarga de realizar un acceso a archivos tipo KEY.
 * 
 * 
 */
public class KeyFile extends AbstractFile {

    private static final Logger logger = Logger.getLogger(KeyFile.class.getName());

    /**
     * Number of leading key bytes in each record, taken from the file at open(); it is 0 until the
     * first open.
     */
    private int                 keyLen;
    /**
     * Open KeyedFile handle, or null; read, write, getConfig and deleteRecord open it on demand.
     */
    private KeyedFile           file;
    /**
     * Cached byte length from length(); any value of 0 or less, including the initial 0, makes
     * length() measure the file again, so an empty file is measured anew on every call.
     */
    private long                length;

    public KeyFile(String fileName, String openMode) {
        super(fileName, openMode, -1, FileManager.KEYED_FILE);
        logger.debug(getLogTag() + "Keyed openMode=" + openMode);
    }

    /**
     * The keyTypeAscii flag, passed to the superclass, is read back through isKeyTypeAscii() to
     * choose raw ISO-8859-1 key bytes over packed decimal.
     */
    public KeyFile(String fileName, String openMode, boolean keyTypeAscii) {
        super(fileName, openMode, -1, FileManager.KEYED_FILE,keyTypeAscii);
        logger.debug(getLogTag() + "Keyed openMode=" + openMode +" keyTypeAscii:"+keyTypeAscii);
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#close()
     * @throws FileException
     */
    public void close() throws FileException {
        try {
            if (file != null) {
                file.closeFull();
            }
            // Cleared only when closeFull succeeds or there was no handle; the retry branch below
            // clears it too, because this line is skipped when closeFull throws.
            file = null;
            logger.debug(getLogTag() + "CLOSED!");
        } catch (FlexosException e) {
            if (SafUtil.isRetryError(e.getReturnCode())) {
                file = null;
            } else {
                throw new FileException(e);
            }
        } catch (Exception e) {
            // Any other failure is logged and rethrown with the handle still set.
            logger.error(getLogTag() + "Error close.");
            throw new FileException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#open()
     * @throws FileException
     */
    public void open() throws FileException {
        try {
            // An open handle is closed first, which is how the retry branches reopen a restricted
            // file.
            if (file != null) {
                close();
            }
            // Only "r" and "rw" are accepted. The FileException thrown for any other mode is
            // caught by the catch below and wrapped in a second FileException, and a null mode
            // fails here with a NullPointerException that is wrapped the same way.
            if (getOpenMode().equals("r")) {
                file = new KeyedFile(getFileName(), "r", 0x10);
            } else {
                if (getOpenMode().equals("rw")) {
                    file = new KeyedFile(getFileName(), "rw", 0x10);
                } else {
                    throw new FileException("Error openMode file:" + getFileName() + " mode:" + getOpenMode());
                }
            }
            // Record size and key length come from the file itself, so the buffers in read and
            // deleteRecord match it without configuration.
            setRecLength(file.getRecordSize());
            keyLen = file.getKeyLength();
            logger.debug(getLogTag() + "OPENED! recLen=" + getRecLength() + " keyLen=" + keyLen);
        } catch (Exception e) {
            logger.error("Open Errror:" + e, e);
            throw new FileException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.IKeyReadFile#read(java.lang.Object)
     * @throws FileException
     */
    public byte[] read(Object key) throws FileException {

        String llave;

        // Only String and Integer keys are accepted; an Integer 42 is turned into the string "42"
        // before encoding.
        if (key == null) {
            logger.error(getLogTag() + "Clave nula.");
            throw new FileException("Clave nula.");
        }
        if (key instanceof String) {
            llave = ((String) key);
        } else if (key instanceof Integer) {
            llave = ((Integer) key).toString();
        } else {
            logger.error(getLogTag() + "Clave inválida.");
            throw new FileException("Clave inválida.");
        }

        // Each pass returns, loops again after a reopen for a retry error, or throws.
        while (true) {
            try {
                if (file == null) {
                    open();
                }
                // The buffer is sized after open(), since recLength is only known once the file
                // has been opened.
                byte[] rec = new byte[getRecLength()];

                // PackedDecimal encoding is the default; ASCII key files replace it with the raw ISO-8859-1
                // bytes.
                PackedDecimal packLlave = new PackedDecimal(llave);
                byte[] keyBuff = packLlave.getBytes();
                if (isKeyTypeAscii()) {
                    keyBuff = llave.getBytes("ISO-8859-1"); //Forzar iso
                }
                // Only the first keyLen bytes of the encoded key are copied, and the encoded key
                // must be at least that long: for an ASCII file with keyLen 4, key "ABCD12" puts
                // "ABCD" at the front of rec and leaves the rest zero.
                System.arraycopy(keyBuff, 0, rec, 0, keyLen);

                // rec carries the key in and, as returned below, holds the record data afterwards.
                file.read(rec, 0);
                logger.info(getLogTag() + " Read key:" + llave + " Data:[" + OS4690Utils.buffToHex(rec, 0, rec.length) + "]");
                return rec;
            } catch (FlexosException e) {
                int rc = e.getReturnCode();
                if (SafUtil.isRetryError(rc)) {
                    logger.warn(getLogTag() + " was restricted, re-open... ");
                    open();
                } else if (rc == -2131556664) { // record not found
                    logger.info(getLogTag() + " Read key:" + llave + " not found.");
                    return null;
                } else {
                    throw new FileException(e);
                }            
            } catch (InvalidParameterException e) {
                throw new FileException(e);
            } catch (UnsupportedEncodingException e) {
                throw new FileException(e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.IKeyReadFile#length()
     * @throws FileException
     */
    public long length() throws FileException {
        if (length <= 0) {
            // The length comes from a separate ExtFileEnhanced on the same file name, not from the
            // keyed handle, so this file does not need to be open.
            ExtFileEnhanced file = new ExtFileEnhanced(getFileName());
            length = file.length();
        } 
        return length;
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#create(java.lang.Object)
     * @throws FileException
     */
    public void create(Object key) throws FileException {
        // create and the other methods below that only throw are unsupported; the working ones are
        // open, close, read(Object), length, write(byte[]), write(String), getConfig and
        // deleteRecord.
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
        while (true) {
            try {
                if (file == null)
                    open();
                // Unlike read and deleteRecord, no key is encoded here; b is handed to the keyed
                // handle as given.
                file.write(b, 0, 0);
                return;
            } catch (FlexosException exception) {
                if (SafUtil.isRetryError(exception.getReturnCode())) {
                    logger.warn(getLogTag() + " was restricted, re-open... ");
                    open();
                } else {
                    logger.error("exception.getMessage() FlexosException " + exception.getMessage(), exception);
                    throw new FileException(exception);
                }
            } catch (InvalidParameterException exception) {
                throw new FileException(exception);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#write(java.lang.String)
     * @throws FileException
     */
    public void write(String s) throws FileException {
        // String.getBytes() uses the platform default charset, unlike the ISO-8859-1 forced for
        // ASCII keys.
        write(s.getBytes());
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
        // Opening first makes keyLen and recLength reflect the file rather than their defaults.
        if (file == null) {
            open();
        }
        Map result = new HashMap();
        result.put("keyLen", new Integer(keyLen));
        result.put("recLength", new Integer(getRecLength()));
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.norvimex.liverpool.files.AbstractFile#renameFile(java.lang.String, java.lang.String)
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
     * @see com.norvimex.liverpool.files.AbstractFile#listFiles(com.norvimex.liverpool.files.IFilenameFilter)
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
        throw new FileException("Method not implemented");
    }

    public void deleteRecord(Object key) throws FileException {
        // Key checks and encoding mirror read(Object): null keys and keys that are neither String
        // nor Integer are refused.
        String llave;
        if (key == null) {
            logger.error(getLogTag() + "Clave nula.");
            throw new FileException("Clave nula.");
        }
        if (key instanceof String) {
            llave = ((String) key);
        } else if (key instanceof Integer) {
            llave = ((Integer) key).toString();
        } else {
            logger.error(getLogTag() + "Clave inválida.");
            throw new FileException("Clave inválida.");
        }
        while (true) {
            try {
                if (file == null) {
                    open();
                }
                byte[] rec = new byte[getRecLength()];
                PackedDecimal packLlave = new PackedDecimal(llave);
                byte[] keyBuff = packLlave.getBytes();

                // As in read(), ASCII key files use the raw ISO-8859-1 bytes of the key.
                if (isKeyTypeAscii()) {
                    keyBuff = llave.getBytes("ISO-8859-1"); //Forzar iso
                }
                System.arraycopy(keyBuff, 0, rec, 0, keyLen);
                // The buffer holds only the key followed by zeros. Unlike read, no return code is
                // treated as not found, so deleting a missing key ends in FileException unless the
                // code counts as a retry error.
                file.delete(rec);
                return;
            } catch (FlexosException exception) {
                if (SafUtil.isRetryError(exception.getReturnCode())) {
                    logger.warn(getLogTag() + " was restricted, re-open... ");
                    // After reopening, the loop rebuilds the key buffer and tries the delete
                    // again.
                    open();
                } else {
                    logger.error("deleteRecord " + "FlexosException " + exception.getMessage(), exception);
                    throw new FileException(exception);
                }
            } catch (InvalidParameterException exception) {
                throw new FileException(exception);
            } catch (UnsupportedEncodingException exception) {
                throw new FileException(exception);
            }
        }
    }
}
