package com.norvimex.liverpool.files;

import java.io.File;
import java.util.Map;

/**
 * The Interface IFile.
 */
public interface IFile {

    /**
     * Open.
     *
     * @throws FileException the file exception
     */
    public void open() throws FileException;

    /**
     * Reads the next record in the file.
     *
     * @param recNum the record number
     *
     * @return the byte[]
     *
     * @throws FileException the file exception
     */
    public byte[] read(Object recNum) throws FileException;

    /**
     * Reads the record at the specified offset.
     * 
     * @param filePosition the position in bytes at which to start reading
     * @param length the number of bytes to read (even if 0)
     *
     * @return the byte[]
     *
     * @throws FileException the file exception
     */
    public byte[] read(long filePosition, int length) throws FileException;

    /**
     * Reads all records from the file.
     * 
     * @return the byte[]
     * 
     * @throws FileException the file exception
     */
    public byte[] read() throws FileException;

    /**
     * Write to the next record in the file.
     *
     * @param recNum the record number
     * @param value the value
     *
     * @throws FileException the file exception
     */
    public void write(Object recNum, byte[] value) throws FileException;

    /**
     * Write the byte[] value from the start.
     *
     * @param value the value
     *
     * @throws FileException the file exception
     */
    public void write(byte[] value) throws FileException;

    /**
     * Write the String to the start.
     *
     * @param value the value
     * @throws FileException the file exception
     */
    public void write(String value) throws FileException;

    /**
     * Close.
     *
     * @throws FileException the file exception
     */
    public void close() throws FileException;

    /**
     * Length.
     *
     * @return the long
     *
     * @throws FileException the file exception
     */
    public long length() throws FileException;

    /**
     * Gets the config.
     * 
     * @return the config
     * 
     * @throws FileException
     *             the file exception
     */
    public Map getConfig() throws FileException ;

    /**
     * Rename file.
     * 
     * @param directoryRenamed
     *            the directory renamed
     * @param nameRenamed
     *            the name renamed
     * 
     * @return true, if successful
     * 
     * @throws FileException
     *             the file exception
     */
    public boolean renameFile(String directoryRenamed, String nameRenamed) throws FileException;
    
    /**
     * Gets the file name.
     * 
     * @return the file name
     */
    public String getFileName();

    /**
     * Gets the file type.
     * 
     * @return the file type
     */
    public int getFileType();
    
    /**
     * Delete.
     * 
     * @return true, if successful
     * 
     * @throws FileException
     *             the file exception
     */
    public boolean delete() throws FileException;

    /**
     * Delete record.
     * 
     * @param recNum
     *            the record number
     */
    public void deleteRecord(Object recNum) throws FileException;

    /**
     * Checks if is directory.
     * 
     * @return true, if is directory
     * 
     * @throws FileException
     *             the file exception
     */
    public boolean isDirectory() throws FileException;

    /**
     * Last modified.
     *
     * @return the long
     *
     * @throws FileException the file exception
     */
    public long lastModified() throws FileException;

    /**
     * Exists.
     *
     * @return true, if successful
     *
     * @throws FileException the file exception
     */
    public boolean exists() throws FileException;

    /**
     * Creates the.
     *
     * @param params the params
     *
     * @throws FileException the file exception
     */
    public void create(Object params) throws FileException;

    /**
     * List files.
     *
     * @return the i file[]
     *
     * @throws FileException the file exception
     */
    public IFile[] listFiles() throws FileException;

    /**
     * List files.
     *
     * @param filter the filter
     *
     * @return the i file[]
     *
     * @throws FileException the file exception
     */
    public IFile[] listFiles(IFilenameFilter filter) throws FileException;

    /**
     * Gets the name.
     *
     * @return the name
     *
     * @throws FileException the file exception
     */
    public String getName() throws FileException;

    /**
     * Gets the file.
     *
     * @return the file
     */
    public File getFile();
    
    /**
     * Sets the file name.
     * 
     * @param fileName the new file name
     */
    public void setFileName(String fileName);
    
    
}
