/*
 * Wraps a java.io.File as an IFile whose File object is built lazily from the stored file name.
 * Most operations first call validateOpen, so open() runs on first use and again after close(),
 * which only drops the reference and holds no stream. Each read or write opens its own stream or
 * RandomAccessFile and closes it before returning, turning failures into FileException. Record
 * reads, byte-range reads, deleteRecord and getConfig always throw, and listFiles wraps each
 * directory entry through FileManager.
 */
package com.norvimex.liverpool.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExtFile extends AbstractFile {
	
	private static final Logger logger = Logger.getLogger(ExtFile.class.getName());
	/**
	 * Null until first use or after close; validateOpen and getFile rebuild it from the current
	 * file name.
	 */
	private File file = null;

	public ExtFile(String fileName, String openMode, int recLength){
        super(fileName, openMode, recLength, FileManager.EXT_FILE);
    }

	/**
	 * Passes no open mode and a record length of -1; this class reads neither value.
	 */
	public ExtFile(String fileName){
		this(fileName, null, -1);
    }
    
    public String getAbsolutePath() throws Exception {
    	this.validateOpen();
		return file.getAbsolutePath();
	}
    
	@Override
	public boolean exists() throws FileException {
    	this.validateOpen();
		return file.exists();
	}

	/**
	 * A file that is already missing counts as deleted, so create can go ahead on a fresh path.
	 */
	@Override
	public boolean delete() throws FileException {
    	this.validateOpen();
    	if(exists()) {
    		return file.delete();
    	} else {
    		return true;
    	}
	}

	/**
	 * params is ignored, and no bytes reach the disk here; the file only exists after a later
	 * write.
	 */
	@Override
	public void create(Object params) throws FileException {
		boolean resultDelete = this.delete();
    	if (resultDelete) {
    		open();
    	} else {
    		throw new FileException("Error borrando archivo: "+this.getFileName());
    	}
	}

	/**
	 * Only builds the File object without touching the disk, so a missing path does not fail here.
	 */
	@Override
	public void open() throws FileException {
		file = new File(this.getFileName());
	}
	
    /**
     * FileException is thrown here without a throws clause, so it is unchecked; only a non-null
     * Integer is accepted.
     */
    protected int getValidOffset(Object offset) 
    {
    	if (offset==null) {
    		logger.error(getLogTag() + "Offset nulo.");
    		throw new FileException("Offset nulo.");
    	}
        if (offset instanceof Integer) {
            return ((Integer)offset).intValue();
        } else 
        {
            logger.error(getLogTag() + "Offset inválido.");
            throw new FileException("Offset inválido.");
        }
    } 
	
	protected void writeAppend(byte value[]) {
		this.validateOpen();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, true);
			fos.write(value);
		}catch(Exception e) {
			throw new FileException("Error writeAppend ExtFile "+e, e);
		}finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				throw new FileException("Error close on writeAppend ExtFileWin: "+e, e);
			}
		}
	}

	@Override
	public void write(Object offset, byte[] value)
			throws FileException {
		int offsetI = this.getValidOffset(offset);
		// -1 is the append marker: write(new Integer(-1), data) adds data at the end instead of
		// seeking.
		if (offsetI==-1) {
			this.writeAppend(value);
			return;
		}
    	this.validateOpen();
		RandomAccessFile raf = null;
		try {
			// offsetI is a byte position in the file; the bytes around value are kept.
			raf = new RandomAccessFile(file, "rw");
			// Seeking past the end grows the file: a 10-byte file written at offset 20 with 4
			// bytes becomes 24 bytes long.
			raf.seek(offsetI);
			raf.write(value);
		}catch(Exception e) {
			throw new FileException("Error write ExtFileWin: "+e, e);
		}finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					throw new FileException("Error close on write ExtFileWin: "+e, e);
				}
			}
		}
	}

	/**
	 * Opens without append, so the existing content is truncated and replaced by value, unlike
	 * write(-1, value).
	 */
	@Override
	public void write(byte[] value) throws FileException {
    	this.validateOpen();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(value);
		}catch(Exception e) {
			throw new FileException("Error write ExtFileWin: "+e, e);
		}finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					throw new FileException("Error close on write ExtFileWin: "+e, e);
				}
			}
		}
	}

	@Override
	public void write(String value) throws FileException {
		// Encodes with the platform default charset.
		byte valueByte[] = value.getBytes();
		this.write(valueByte);
	}

	/**
	 * Setting setFileName and then close redirects later calls, since the next validated call
	 * reopens from the new name.
	 */
	@Override
	public void close() throws FileException {
		file = null;
	}

	@Override
	public long length() throws FileException {
    	this.validateOpen();
		return file.length();
	}
	
	public void validateOpen() throws FileException
	{
		if (this.file==null) {
			this.open();
		}
	}

	@Override
	public byte[] read(Object recNum) throws FileException {
		throw new FileException("Method not implemented");
	}

	@Override
	public byte[] read(long filePosition, int length) throws FileException {
		throw new FileException("Method not sopported");
	}
	
	@Override
	public byte[] read() throws FileException {
		this.validateOpen();
		// The buffer size comes from length() cast to int; an empty file gives an empty array.
		byte readBytes[] = new byte[(int) this.length()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			fis.read(readBytes);
			return readBytes;
		}catch(Exception e) {
			throw new FileException("Error read ExtFileWin: "+e, e);
		}finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					throw new FileException("Error close on read ExtFileWin: "+e, e);
				}
			}
		}
	}

	@Override
	public Map getConfig() throws FileException {
		throw new FileException("Method not implemented");
	}
	
	/**
	 * Creates only the last missing directory level, and directoryRenamed must end with a
	 * separator because the target is plain concatenation.
	 */
	@Override
	public boolean renameFile(String directoryRenamed, String nameRenamed)
			throws FileException {
    	File dir = new File(directoryRenamed);
    	if (!dir.exists()) {
    		dir.mkdir();
    	}
        this.validateOpen();
        // The File reference still points at the old path after a successful rename.
        return this.file.renameTo(new File(directoryRenamed + nameRenamed));
	}
	
	@Override
	public long lastModified() throws FileException
	{
		this.validateOpen();
		return this.file.lastModified();
	}
	
	public boolean isDirectory()  throws FileException
	{
		this.validateOpen();
		return this.file.isDirectory();
	}
	
	public IFile[] listFiles() throws FileException {
		return this.listFiles(null);
	}
	public IFile[] listFiles(IFilenameFilter filter) throws FileException
	{
		this.validateOpen();
		File[] listFiles;
		if (filter==null) {
			listFiles = this.file.listFiles();
		} else {
			// The filter must supply a java.io.FilenameFilter, or the cast throws
			// ClassCastException.
			listFiles = this.file.listFiles((FilenameFilter)filter.getFilenameFilter());
		}
		// File.listFiles returns null when the path is not a directory or cannot be read.
		if (listFiles == null) {
			throw new FileException("Error listFiles ExtFile: "+this.getFileName());
		}
		IFile resultArray[] = new IFile[listFiles.length];
		for (int i = 0; i < listFiles.length; i++) {
			File file = listFiles[i];
			// On 4690 this yields an ExtFileEnhanced, otherwise an ExtFile, each read-only with
			// length -1.
			resultArray[i] = FileManager.createFile(file.getAbsolutePath(), FileManager.EXT_FILE, FileManager.READ_ONLY, -1);
		}
		return resultArray;
	}
	
	/**
	 * Returns only the last path segment, unlike getFileName, which gives the path as stored.
	 */
	@Override
	public String getName() throws FileException {
		this.validateOpen();
		return this.file.getName();
	}
	
	public File getFile() {
		if (this.file==null) {
			this.open();
		}
		return this.file;
	}

	/**
	 * Records cannot be removed one by one; only the whole file via delete.
	 */
	@Override
	public void deleteRecord(Object recNum) throws FileException {
		throw new FileException("Method not sopported");
	}
}
