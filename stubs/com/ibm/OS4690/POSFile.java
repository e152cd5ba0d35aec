/*
 * Stand-in for the IBM 4690 OS Java API, written from this project's calls; not IBM's code.
 * A 4690 file over java.io.RandomAccessFile; the flags, distribution, pool size and operation mode
 * are accepted and not used.
 */
package com.ibm.OS4690;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class POSFile {

    private final String name;
    private RandomAccessFile file;

    /** Opens an existing file, "r" or "rw". */
    public POSFile(String name, String mode, int flags) throws FlexosException, InvalidParameterException {
        this.name = name;
        if (!"r".equals(mode) && !"rw".equals(mode)) {
            throw new InvalidParameterException("mode " + mode);
        }
        if (!new File(name).isFile()) {
            throw new FlexosException("file not found " + name, FlexosException.FILE_NOT_FOUND);
        }
        try {
            file = new RandomAccessFile(name, mode);
        } catch (IOException e) {
            throw new FlexosException(name, e);
        }
    }

    /** Creates the file, or truncates it when it exists. */
    public POSFile(String name, String mode, int flags, int distribution) throws FlexosException, InvalidParameterException {
        this.name = name;
        if (!"rw".equals(mode)) {
            throw new InvalidParameterException("mode " + mode);
        }
        try {
            file = new RandomAccessFile(name, "rw");
            file.setLength(0);
        } catch (IOException e) {
            throw new FlexosException(name, e);
        }
    }

    /** Creates the file, or truncates it when it exists. */
    public POSFile(String name, String mode, int flags, int distribution, short poolSize, byte operationMode)
            throws FlexosException, InvalidParameterException {
        this(name, mode, flags, distribution);
    }

    /** Reads up to length bytes at filePosition into buf from bufferOffset; 0 at the end. */
    public int read(byte[] buf, int filePosition, int bufferOffset, int flags, int length) throws FlexosException {
        try {
            file.seek(filePosition);
            int total = 0;
            while (total < length) {
                int n = file.read(buf, bufferOffset + total, length - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            return total;
        } catch (IOException e) {
            throw new FlexosException(name, e);
        }
    }

    /** Writes length bytes of buf from bufferOffset at filePosition. */
    public int write(byte[] buf, int filePosition, int bufferOffset, int flags, int length) throws FlexosException {
        try {
            file.seek(filePosition);
            file.write(buf, bufferOffset, length);
            return length;
        } catch (IOException e) {
            throw new FlexosException(name, e);
        }
    }

    /** Writes length bytes of buf at the end of the file. */
    public int writeAppend(byte[] buf, int length) throws FlexosException {
        try {
            return write(buf, (int) file.length(), 0, 0, length);
        } catch (IOException e) {
            throw new FlexosException(name, e);
        }
    }

    public int length() throws FlexosException {
        try {
            return (int) file.length();
        } catch (IOException e) {
            throw new FlexosException(name, e);
        }
    }

    public void closeFull() throws FlexosException {
        try {
            file.close();
        } catch (IOException e) {
            throw new FlexosException(name, e);
        }
    }
}
