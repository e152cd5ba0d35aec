/*
 * Wraps one file on disk, named by getFileName(), behind two handles that are opened together. An
 * append-mode FileOutputStream handles writes at the end, and a RandomAccessFile, in the mode from
 * getOpenMode(), handles positioned reads and overwrites. The read, write and getConfig methods
 * call open on first use when the handle they test is null. close releases both handles and nulls
 * them, so the next use reopens the file. delete, create and renameFile close first, so no handle
 * is held while the file itself changes. Text passes through ISO-8859-1, which maps each byte to
 * one char and back, so byte content is kept as is.
 */
package com.norvimex.liverpool.files.win;

import com.norvimex.liverpool.files.AbstractRandomFile;
import com.norvimex.liverpool.files.ExtFile;
import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.FileManager;
import com.norvimex.liverpool.files.IFile;
import com.norvimex.liverpool.files.IFilenameFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RandomFileWin extends AbstractRandomFile {

    private FileOutputStream fos;
    private ExtFile eFile;
    private RandomAccessFile fileRandom;

    public RandomFileWin(String fileName, String writeMode) {
	super(fileName, writeMode, -1, FileManager.RANDOM_FILE);
    }

    /**
     * Creates the ExtFile on the first call and reuses it afterwards, so it keeps the file name
     * current at that first call.
     */
    private ExtFile getEFile() {
	if (eFile == null) {
	    eFile = new ExtFile(getFileName());
	}
	return eFile;
    }

    @Override
    public void create(Object obj) throws FileException {
	// Deleting a missing file counts as success, so create also works for a new file; open then
	// makes an empty file through the append stream.
	boolean resultDelete = delete();
	if (!resultDelete) {
	    throw new FileException("Error borrando archivo: " + getFileName());
	}
	open();
    }

    @Override
    public boolean delete() throws FileException {
	//Cerrar posible conexion abierta y borrar archivo
	close();
	File f = new File(getFileName());
	if (!f.exists()) {
	    return true;
	}
	return f.delete();
    }

    @Override
    public void open() throws FileException {
	try {
	    // The append stream is opened first and creates the file if it is missing, so the
	    // RandomAccessFile that follows finds the file even in a read-only mode.
	    fos = new FileOutputStream(new File(getFileName()), true);
	    fileRandom = new RandomAccessFile(getFileName(), getOpenMode());
	} catch (IOException ex) {
	    close();
	    throw new FileException(ex);
	}
    }

    @Override
    public byte[] read(Object key) throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public byte[] read(long offset, int len) throws FileException {
	if (fileRandom == null) {
	    open();
	}
	try {
	    // The buffer is always len bytes long, and a single read may fill less of it; for example,
	    // len 4 at offset 8 of a 10-byte file returns 2 file bytes followed by 2 zero bytes.
	    byte[] buffer = new byte[len];
	    fileRandom.seek(offset);
	    int bytes = fileRandom.read(buffer);

	    // A negative count means offset is at or past the end of the file; a len of 0 reads 0
	    // bytes and returns an empty array.
	    if (bytes < 0) {
		throw new FileException("Error leyendo archivo " + getFileName() + " ret:" + bytes + " offset:" + offset + " len:" + len);
	    }
	    return buffer;
	} catch (IOException ex) {
	    throw new FileException(ex);
	}
    }

    @Override
    public byte[] read() throws FileException {
	FileInputStream fis = null;
	try {
	    fis = new FileInputStream(getFileName());
	    // ISO-8859-1 decodes each byte to the char with the same value, and getBytes with the same
	    // charset turns each char back, so the returned array equals the file's bytes.
	    InputStreamReader isr = new InputStreamReader(fis, "ISO-8859-1");
	    Reader in = new BufferedReader(isr);
	    int ch;
	    StringBuffer buffer = new StringBuffer();
	    while ((ch = in.read()) > -1) {
		buffer.append((char) ch);
	    }
	    in.close();

	    return buffer.toString().getBytes("ISO-8859-1");
	} catch (FileNotFoundException ex) {
	    throw new FileException(ex);
	} catch (UnsupportedEncodingException ex) {
	    throw new FileException(ex);
	} catch (IOException ex) {
	    throw new FileException(ex);
	} finally {
	    // On an error the stream is still open here; after in.close() this close does nothing.
	    try {
		if (fis != null) {
		    fis.close();
		}
	    } catch (IOException ex) {
	    }
	}
    }

    @Override
    public void write(Object offset, byte[] buffer) throws FileException {
	if (fos == null) {
	    open();
	}
	try {
	    // Any key that is not an Integer appends, so a Long offset such as 5L is written at the
	    // end of the file, not at position 5.
	    if ((offset == null) || !(offset instanceof Integer)) {
		// The writer is flushed but not closed, because closing it would also close fos.
		OutputStreamWriter out = new OutputStreamWriter(fos, "ISO-8859-1");
		out.write(new String(buffer, "ISO-8859-1"));
		out.flush();
	    } else {
		Integer intOffset = (Integer) offset;

		// Seeking past the end and writing extends the file; bytes already in place are
		// overwritten, not shifted.
		fileRandom.seek(intOffset.longValue());
		fileRandom.write(buffer, 0, buffer.length);
	    }
	} catch (IOException ex) {
	    throw new FileException(ex);
	}
    }

    public void write(String buffer) throws FileException {
	// getBytes uses the platform default charset, and write(byte[]) then passes those bytes
	// through unchanged.
	write(buffer.getBytes());
    }

    public void write(byte[] buffer) throws FileException {
	if (fos == null) {
	    open();
	}
	try {
	    OutputStreamWriter out = new OutputStreamWriter(fos, "ISO-8859-1");
	    out.write(new String(buffer, "ISO-8859-1"));
	    out.flush();
	} catch (IOException ex) {
	    throw new FileException(ex);
	}
    }

    @Override
    public void close() throws FileException {
	// fos and fileRandom are set together by open, and a failed open closes fos again, so a null
	// fos means nothing is open; calling close twice is harmless.
	if (fos == null) {
	    return;
	}
	try {
	    try {
		// The inner finally closes fileRandom even when closing fos throws, and the outer finally
		// clears both fields even on failure, so the next use reopens.
		fos.close();
	    } finally {
		if (fileRandom != null) {
		    fileRandom.close();
		}
	    }
	} catch (IOException ex) {
	    throw new FileException(ex);
	} finally {
	    fos = null;
	    fileRandom = null;
	}
    }

    @Override
    public long length() throws FileException {
	// The length is measured from the file on disk, not from the open handles; File.length gives 0
	// for a missing file.
	File file = new File(getFileName());
	return file.length();
    }

    @Override
    public Map getConfig() throws FileException {
	// Opening here creates the file if it does not exist, so recLength is 0 for a new file.
	if (fos == null) {
	    open();
	}
	Map result = new HashMap();
	result.put("keyLen", new Integer(0));
	// recLength is the whole file length cast to int, so a file over Integer.MAX_VALUE bytes gives
	// a wrapped value.
	result.put("recLength", new Integer((int) length()));
	return result;
    }

    @Override
    public boolean renameFile(String renameDirectory, String renameName) {
	// Open handles would keep the file from being renamed on some systems.
	close();
	File file = new File(getFileName());
	File directory = new File(renameDirectory);
	if (!directory.exists()) {
	    // mkdir makes only the last directory level and its result is not checked; if a parent is
	    // missing, renameTo fails and returns false.
	    directory.mkdir();
	}
	// The target path is a plain concatenation, so renameDirectory needs its trailing separator:
	// C:\tmp plus a.txt gives C:\tmpa.txt.
	return file.renameTo(new File(renameDirectory + renameName));
    }

    @Override
    public long lastModified() throws FileException {
	throw new FileException("Method not implemented");
    }

    @Override
    public boolean exists() throws FileException {
	return getEFile().exists();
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

    @Override
    public File getFile() {
	throw new FileException("Method not implemented");
    }

    @Override
    public void deleteRecord(Object key) throws FileException {
	throw new FileException("Method not sopported");
    }

}
