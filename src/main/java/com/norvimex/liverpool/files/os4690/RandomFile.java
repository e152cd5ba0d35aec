/*
 * Wraps a `POSFile` handle so that `AbstractRandomFile` callers can read, append and write at
 * offsets in a flat file, opening the handle on first use in the mode given at construction.
 * `create` deletes any existing file and rebuilds it with a layout chosen by a distribution number
 * from 1 to 5. A separate `ExtFileEnhanced` is built lazily and used only for existence checks,
 * deletion before create, and `getFile`. `open` always closes a held handle first, so calling it
 * again reopens the file.
 */
package com.norvimex.liverpool.files.os4690;

import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.POSFile;
import com.norvimex.liverpool.files.AbstractRandomFile;
import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.IFile;
import com.norvimex.liverpool.files.IFilenameFilter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class RandomFile extends AbstractRandomFile {
	private static final Logger logger = Logger.getLogger(RandomFile.class.getName() );
	/**
	 * Null until `open` or `create`; most operations call `open()` first when it is null.
	 */
	private POSFile file;
	/**
	 * Built on the first `getEFile()` call and then reused for the life of the object.
	 */
	private ExtFileEnhanced eFile;
	public RandomFile(String fileName, String openMode) {
		super(fileName, openMode, -1, FileManager.RANDOM_FILE);
	}
	private ExtFileEnhanced getEFile(){
		if(eFile==null)
			eFile = new ExtFileEnhanced(getFileName());
		return eFile;
	}

	/**
	 * Sets the handle to null even when none was open, so the next read or write reopens the file.
	 */
	public void close() throws FileException {
		try {
			if(file!=null)
				file.closeFull();
			file = null;
			logger.debug(getLogTag()+"CLOSED!");
		} catch (Exception e) {
			logger.error("Error close."+e, e);
			throw new FileException(e);
		}
	}
	/**
	 * The mode error thrown inside the `try` is caught by the `catch` below and wrapped in a
	 * second `FileException`.
	 */
	public void open() throws FileException  {
		try {
			if(file!=null)
				close();
			if(getOpenMode().equals("r"))
				file = new POSFile(getFileName(), "r", 16);
			else if(getOpenMode().equals("rw"))
					file = new POSFile(getFileName(), "rw", 16 );
			else
				throw new FileException("Error openMode file:"+getFileName()+" mode:"+getOpenMode());			
		} catch (Exception e) {
			logger.warn("Error open: "+e, e);
			throw new FileException(e );
		}
	}

	public void create(Object key) throws FileException {
		// Range 1..5; anything else fails before the existing file is touched.
		int distrib = validateInteger(key);
		if( (distrib <1 ) || (distrib > 5 ) )
			throw new FileException("Invalid distribution: "+distrib);
		try {
			if(file!=null)
				close();
			if(getEFile().exists()){
				// A failed delete is only warned about, and creation still proceeds over the
				// existing file.
				if(getEFile().delete()){
					logger.debug(getLogTag()+"DELETED!");
				}
				else{
					logger.warn(getLogTag()+"*** CANT DELETE! ***");
				}
			}
			// 1 creates a plain file; 2..5 select pool size (16/32) and write mode
			if( distrib == 1 )
				file = new POSFile(getFileName(), "rw", 48 , 0 );
			else {
				// Traced: 2 gives pool 16 and mode 2, 3 gives 16 and 1, 4 gives 32 and 2, 5 gives
				// 32 and 1.
				short poolSize = 16 ;
				byte operationMode = 2; 
				if( distrib > 3 )
					poolSize = 32;
				if( ( distrib % 2 ) == 1 )
					operationMode= 1; 
				file = new POSFile(getFileName(), "rw", 48 , 0 , poolSize, operationMode );
			}
			logger.info(getLogTag()+"CREATED! distr="+distrib);
		} catch (Exception e) {
			logger.error("Error create:"+e, e);
			throw new FileException(e);
		} 
	}

	public void write(Object key, byte[] buffer) throws FileException {
		if( file==null)
			open();
		// A `Long` key is narrowed with `intValue()`, so an offset above `Integer.MAX_VALUE` wraps
		// before validation.
		if( key instanceof Long )
			key = new Integer( ((Long)key).intValue());
		int offset = validateInteger(key);
		try {
			file.write(buffer, offset, 0, (short) 1 , buffer.length);
		} catch (Exception e) {
			logger.error("Write Error:"+e, e);
			throw new FileException(e );
		} 
	}

	public void write(byte[] buffer) throws FileException {
		if( file==null)
			open();
		try {
			// Appends to the end of the file whatever offset earlier writes used.
			file.writeAppend(buffer, buffer.length);
		} catch (Exception e) {
			logger.error("Error writeAppend:"+e, e);
			throw new FileException(e );
		} 
	}
	public void write(String buffer) throws FileException {
		write(buffer.getBytes());
	}

	public long length() throws FileException {
		if( file==null )
			open();
		try {
			return file.length();
		} catch (FlexosException e) {
			throw new FileException(e);
		}
	}

	public byte[] read(long pos, int len) throws FileException {
		if( file==null )
			open();
		try {
			byte[] buffer = new byte[len];
			// `pos` is narrowed to int; the returned count can be below `len`, so the copy trims
			// the result, e.g. `len` 100 with 40 bytes read gives a 40-byte array.
			int bytes = file.read(buffer, (int) pos, 0, 1 , len);
			byte[] result = new byte[bytes];
			System.arraycopy(buffer, 0, result, 0, bytes);
			return result;
		} catch (Exception e) {
			logger.error("Error read:" +e, e);
			throw new FileException(e);
		}
	}

	public byte[] read(Object key) throws FileException {
		throw new FileException("Method not sopported");
	}

	public void deleteRecord(Object key) throws FileException {
		throw new FileException("Method not sopported");
	}

	public byte[] read() throws FileException {
		if( file==null )
			open();
		// Reads the whole file in one buffer, so its length must fit in an int.
		return read(0, (int) length() );
	}
	public Map getConfig() throws FileException {
		if( file==null )
			open();
		Map result = new HashMap();
		result.put("keyLen", new Integer(0));
		// Reports the whole file length as the record length with no key, treating the file as a
		// single record.
		result.put("recLength", new Integer((int) length() ));
		return result;
	}
	public boolean renameFile(String renameDirectory, String renameName)
	throws FileException{
		throw new FileException("Method not implemented");
	}
	public boolean delete() throws FileException {
		// The handle is closed first, so after `delete` the next operation reopens or recreates
		// the file.
		close();
		logger.debug("getFileName():"+getFileName());
		File f = new File(getFileName());
		logger.debug("f.exists():"+f.exists());
		// A missing file counts as successfully deleted.
		if(!f.exists())
			return true;
		return f.delete();
	}
	public long lastModified() throws FileException{
		throw new FileException("Method not implemented");
	}
	public boolean exists() throws FileException {
		return getEFile().exists();
	}
	public boolean isDirectory() throws FileException{
		throw new FileException("Method not implemented");
	}
	public IFile[] listFiles() throws FileException{
		throw new FileException("Method not implemented");
	}
	public IFile[] listFiles( IFilenameFilter filenameFilter ) throws FileException{
		throw new FileException("Method not implemented");
	}
	public String getName() throws FileException{
		throw new FileException("Method not implemented");
	}
	/**
	 * Returns a value only after `exists()` or `create` has built `eFile`; before that it throws.
	 */
	public File getFile() {
		if(eFile != null)
			return eFile.getFile();
		throw new FileException("Method not implemented");
	}

}
