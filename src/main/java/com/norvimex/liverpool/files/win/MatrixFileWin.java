/*
 * Extends RandomFileWin and overrides the reading, writing, creating, deleting, renaming and
 * listing methods shown here so that each one throws FileException at once. open and close are not
 * overridden, so they still act on the parent's handles. The write(String) and write(byte[])
 * methods of RandomFileWin are not overridden either, so they still append to the file.
 */
package com.norvimex.liverpool.files.win;

import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.IFile;
import com.norvimex.liverpool.files.IFilenameFilter;

import java.io.File;
import java.util.Map;

public class MatrixFileWin extends RandomFileWin {

    /**
     * Only name and writeMode reach RandomFileWin, whose constructor sets the file type to
     * FileManager.RANDOM_FILE.
     */
    public MatrixFileWin(String name, int sessionId, String writeMode) {
	super(name, writeMode);
    }

    /**
     * Because create throws here, the parent's delete-then-open sequence never runs, and an
     * existing file is left as it is.
     */
    @Override
    public void create(Object obj) throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public byte[] read() throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public byte[] read(Object key) throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public byte[] read(long offset, int len) throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public void write(Object key, byte[] buffer) throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public long length() throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public Map getConfig() throws FileException {
	throw new FileException("Method not implemented");
    }

    /**
     * renameFile and delete throw before any close, so handles opened earlier stay open after
     * these calls.
     */
    @Override
    public boolean renameFile(String renameDirectory, String renameName) throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public boolean delete() throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public void deleteRecord(Object key) throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public long lastModified() throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public boolean exists() throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public boolean isDirectory() throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public IFile[] listFiles() throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public IFile[] listFiles(IFilenameFilter filtro) throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public String getName() throws FileException {
	throw new FileException("Method not implemented");
    }

    /**
     * This method has an int result and no throws clause, yet a caller asking for the file type
     * gets FileException instead of a code.
     */
    @Override
    public int getFileType() {
	throw new FileException("Method not implemented");
    }

    @Override
    public File getFile() {
	throw new FileException("Method not implemented");
    }
    
}
