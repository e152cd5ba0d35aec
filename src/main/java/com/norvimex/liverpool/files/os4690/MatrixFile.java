/*
 * Appends records to a log kept by a native library, addressed by a session id, when
 * `Utils.runsInTerminal()` is true, and otherwise falls back to the inherited `RandomFile`
 * behaviour for open, append-write and close. The native library is loaded once per JVM from a
 * fixed path when the first instance is built. A write opens the session if it is not already
 * open, writes the record, and on two specific return codes closes the session and tries again.
 * Keyed and positional writes, reads, length and the file-system queries throw `FileException`.
 */
package com.norvimex.liverpool.files.os4690;

import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.IFile;
import com.norvimex.liverpool.files.IFilenameFilter;
import com.norvimex.liverpool.util.Utils;

import java.io.File;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatrixFile extends RandomFile {
	private static Logger logger = LoggerFactory.getLogger(MatrixFile.class);
	
	/**
	 * Passed to every native call, so instances built with the same id share one native session.
	 */
	private int sessionId;
	/**
	 * Static, so a successful load is skipped by every later instance; after a failed load it
	 * stays false and the next constructor tries again.
	 */
	private static boolean initDll = false;
	
	private native int tlogSession(int session);
	private native int tlogClose(int session);
	private native int tlogOpen(int session, String filename);
	private native int tlogWrite(int session, byte[] record, int len);
	
	public MatrixFile(String fileName, int sessionId, String openMode) {
		super(fileName, openMode);
		this.sessionId=sessionId;
		loadDLL("q:/wrmatrix.dll");
	}
	
	/**
	 * A load failure is only logged, so the constructor still succeeds, and the error surfaces as
	 * `UnsatisfiedLinkError` at the first native call.
	 */
	private void loadDLL(String libPath){
		if(initDll)
			return;
		try{
			System.load(libPath);
			initDll = true;
		}
		catch(UnsatisfiedLinkError e){
			logger.error("Error loading DLL ("+libPath+") "+e.getMessage(), e);
		}
	}
	
	@Override
	public void create(Object key) throws FileException {
		throw new FileException("Method not implemented");
	}
	
	@Override
	public void open() throws FileException {
		if(! Utils.runsInTerminal()){
			super.open();
			return;
		}
		openMatrix();
	}
	
	/**
	 * A `tlogSession` result of -1 is the only case that triggers `tlogOpen`; any other value
	 * leaves the existing session in use.
	 */
	private synchronized void openMatrix()  throws FileException{
		/*
		 * Open matrix file if the session is not open yet
		 */
		int rc = tlogSession(sessionId);
		if (rc == -1) {
			rc = tlogOpen(sessionId, getFileName());		
			// A negative open code is logged in hex and thrown, so `open()` and `writeMatrix` stop
			// here.
			if (rc < 0) {
				String errorMsg = "Error open matrix: " + getFileName()
				+ " sess=" + sessionId + " open Error rc="
				+ Integer.toHexString(rc);
				logger.error(errorMsg);
				throw new FileException(errorMsg);
			}else{
				logger.debug("Matrix: " + getFileName() + " sess=" + sessionId + " OPEN");
			}
		}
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
	public byte[] read(long pos, int len) throws FileException {
		throw new FileException("Method not implemented");
	}
	
	@Override
	public void write(Object key, byte[] buffer) throws FileException {
		throw new FileException("Method not implemented");
	}
	
	/**
	 * Outside the terminal this is a plain append through `RandomFile`; inside it goes to the
	 * native session.
	 */
	@Override
	public void write(byte[] buffer) throws FileException {
		if( ! Utils.runsInTerminal())
		{
			super.write(buffer);
			return;
		}
		writeMatrix(buffer);
	}
	
	@Override
	public void write(String buffer) throws FileException {
		// `getBytes()` uses the platform default charset.
		write(buffer.getBytes());
	}
	
	/**
	 * Synchronized on the instance, so the open, write and close of one retry cycle do not
	 * interleave with other calls on the same object.
	 */
	private synchronized void writeMatrix(byte[] record){
		int retryCount = 0;
		while (true) {
			// Runs on every pass, so after the `close()` at the end of a failed pass the session
			// is reopened before the next write.
			open();
			int len = record.length;
			int rc = tlogWrite(sessionId, record, len);
			if (rc == 0){
					logger.debug("writeMatrix: " + getFileName() + "sess="
					+ sessionId + " write ok :" + Utils.buffToHex(record, 0, len));
				return;
			}
			// On these error codes the session is closed and reopened before retrying
			if ((retryCount < 2) && ((rc == -2131556624) || (rc == -2147467257))) {
				retryCount++;
			} else {
				String errorMsg = "Error writeMatrix: " + getFileName()
				+ "sess=" + sessionId + " write Error rc="
				+ Integer.toHexString(rc);
				// Failures are logged at debug level and then thrown as `FileException` to the
				// caller of `write`.
				logger.debug(errorMsg);
				throw new FileException(errorMsg);
			}
			close();
		}
	}
	
	@Override
	public void close() throws FileException {
		if(! Utils.runsInTerminal()){
			super.close();
			return;
		}
		closeMatrix();
	}
	
	/**
	 * Returns the raw native code; a nonzero code is logged as an error but not thrown, so
	 * `close()` never fails on it.
	 */
	public synchronized int closeMatrix() {
		/*
		 * Close matrix file
		 */
		int rc = tlogClose(sessionId);
		if (rc == 0){
				logger.debug("closeMatrix:" + getFileName() + "close rc="
					+ Integer.toHexString(rc));
		}
		else
			logger.error("Error closeMatrix:" + getFileName() + "close rc="
					+ Integer.toHexString(rc));
		return rc;
	}
	
	@Override
	public long length() throws FileException {
		throw new FileException("Method not implemented");
	}
	
	@Override
	public void deleteRecord(Object key) throws FileException {
		throw new FileException("Method not implemented");
	}
	
	@Override
	public Map getConfig() throws FileException {
		throw new FileException("Method not implemented");
	}
	
	@Override
	public boolean renameFile(String renameDirectory, String renameName)
	throws FileException {
		throw new FileException("Method not implemented");
	}
	
	@Override
	public boolean delete() throws FileException {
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
	public IFile[] listFiles(IFilenameFilter filenameFilter)
	throws FileException {
		throw new FileException("Method not implemented");
	}
	
	@Override
	public String getName() throws FileException {
		throw new FileException("Method not implemented");
	}
	
	/**
	 * Throws `FileException` without declaring it, so callers get no compile-time warning.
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
