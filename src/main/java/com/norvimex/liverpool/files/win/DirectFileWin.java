/*
 * Reads fixed-length records by 1-based record number from a file held open through
 * RandomAccessFile, with the record length and open mode kept by AbstractRandomFile. The handle is
 * opened on the first read if open was not called first, reused by later reads, and dropped by
 * close, after which the next read reopens it. Apart from length, every other operation, including
 * all writes, create, delete and the listings, throws FileException instead of acting.
 */
package com.norvimex.liverpool.files.win;

import com.norvimex.liverpool.files.AbstractRandomFile;
import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.IFile;
import com.norvimex.liverpool.files.IFilenameFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import org.apache.log4j.Logger;

public class DirectFileWin extends AbstractRandomFile {

	private static final Logger logger = Logger.getLogger(DirectFileWin.class.getName());

	/**
	 * Open handle, or null when closed; open, read and close all test it.
	 */
	private RandomAccessFile file;

	public DirectFileWin(String fileName, String openMode, int recLength) {
		super(fileName, openMode, recLength, FileManager.DIRECT_FILE);
		logger.debug(getLogTag() + "DirectFileWin openMode=" + openMode
			+ " recLength=" + recLength);
	}

	public void create(Object options) throws FileException {
		throw new FileException("Method not sopported");
	}

	/**
	 * Any earlier handle is closed first so reopening does not leave it open. The mode goes
	 * straight to RandomAccessFile, so it must be one of that class's modes, such as r or rw; a
	 * file that can't be opened surfaces as FileException.
	 */
	public void open() throws FileException {
		if (file != null) {
			close();
		}
		try {
			file = new RandomAccessFile(getFileName(), getOpenMode());
		} catch (FileNotFoundException e) {
			throw new FileException(e);
		}
	}

	public byte[] read(Object numRec) throws FileException {
		int recNum = validateInteger(numRec);
		// Opens on demand, so a read without an explicit open still works.
		if (file == null) {
			open();
		}
		try {
			// Records are numbered from 1, so record 1 starts at offset 0; with recLength 80,
			// record 3 starts at offset 160. The product is taken as a long, so offsets past 2 GB
			// don't overflow.
			long offset = (long) (recNum - 1) * getRecLength();
			// The buffer is always one full record; the byte count, which can be less than
			// recLength or -1 at end of file, goes to validateBytes with the record number.
			byte[] buffer = new byte[getRecLength()];
			file.seek(offset);
			int bytes = file.read(buffer);
			validateBytes(bytes, recNum);
			return buffer;
		} catch (IOException e) {
			throw new FileException(e);
		}
	}

	public void write(Object numRec, byte[] buffer) throws FileException {
		throw new FileException("Method not implemented");
	}

	public void write(byte[] buffer) throws FileException {
		throw new FileException("Method not sopported");
	}

	public void write(String buffer) throws FileException {
		throw new FileException("Method not sopported");
	}

	/**
	 * The handle becomes null even when none was open; if closing throws, it stays set, so a later
	 * close or open tries again.
	 */
	public void close() throws FileException {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				throw new FileException(e);
			}
			logger.debug(getLogTag() + "CLOSED!");
		}
		file = null;
	}

	/**
	 * Reports the byte length of the open handle, so open or a read has to come first.
	 */
	public long length() throws FileException {
		try {
			return file.length();
		} catch (IOException e) {
			throw new FileException(e);
		}
	}

	public byte[] read(long offset, int len) throws FileException {
		throw new FileException("Method not sopported");
	}


	public byte[] read() throws FileException {
		throw new FileException("Method not sopported");
	}

	public Map getConfig() throws FileException {
		throw new FileException("Method not implemented");
	}

	public boolean renameFile(String renameDirectory, String renameName) throws FileException {
		throw new FileException("Method not implemented");
	}

	public boolean delete() throws FileException {
		throw new FileException("Method not implemented");
	}

	public long lastModified() throws FileException {
		throw new FileException("Method not implemented");
	}

	public boolean exists() throws FileException {
		throw new FileException("Method not implemented");
	}

	public boolean isDirectory() throws FileException {
		throw new FileException("Method not implemented");
	}

	public IFile[] listFiles() throws FileException {
		throw new FileException("Method not implemented");
	}

	public IFile[] listFiles(IFilenameFilter filter) throws FileException {
		throw new FileException("Method not implemented");
	}

	public String getName() throws FileException {
		throw new FileException("Method not implemented");
	}

 	public File getFile() { throw new FileException("Method not implemented"); }

	public void deleteRecord(Object arg) throws FileException {
		throw new FileException("Method not sopported");
	}
}
