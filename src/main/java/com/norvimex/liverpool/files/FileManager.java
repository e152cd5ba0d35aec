package com.norvimex.liverpool.files;

import com.norvimex.liverpool.files.os4690.DirectFile;
import com.norvimex.liverpool.files.os4690.ExtFileEnhanced;
import com.norvimex.liverpool.files.os4690.KeyFile;
import com.norvimex.liverpool.files.os4690.MatrixFile;
import com.norvimex.liverpool.files.os4690.RandomFile;
import com.norvimex.liverpool.files.win.DirectFileWin;
import com.norvimex.liverpool.files.win.KeyFileWin;
import com.norvimex.liverpool.files.win.MatrixFileWin;
import com.norvimex.liverpool.files.win.RandomFileWin;
import com.norvimex.liverpool.saf.OS4690Utils;

/**
 * The Class FileManager.
 * 
 * @see com.norvimex.liverpool.files.IFile
 */
public class FileManager {

    /** The keyed file. */
    public static final int KEYED_FILE = 1;

    /** The direct file. */
    public static final int DIRECT_FILE = 2;

    /** The random file. */
    public static final int RANDOM_FILE = 3;

    /** The ext file. */
    public static final int EXT_FILE = 4;

    /** The force file. */
    public static final int FORCE_FILE = 5;
    
    /** The Matrix file */
    public static final int MATRIX_FILE = 6;

    /** The read write mode. */
    public static final String READ_WRITE = "rw";

    /** The read only mode. */
    public static final String READ_ONLY = "r";

    /**
     * These are distribution-mode constants; nothing in this class reads them.
     */
    public static final Integer DISTRIBUTION_LOCAL = new Integer(1);
    public static final Integer DISTRIBUTION_MIRRORED_UPDATE = new Integer(2);
    public static final Integer DISTRIBUTION_MIRRORED_CLOSE = new Integer(3);
    public static final Integer DISTRIBUTION_COMPOUND_UPDATE = new Integer(4);
    public static final Integer DISTRIBUTION_COMPOUND_CLOSE = new Integer(5);
    
    /**
     * Creates the file.
     * 
     * @param fileName
     *            the file name
     * @param fileType
     *            the file type
     * @param openMode
     *            the open mode
     * @param recLength
     *            the rec length
     * 
     * @return the abstract file
     * 
     * @throws FileException
     *             the file exception
     */
    public static AbstractFile createFile(String fileName, int fileType, String openMode, int recLength)
            throws FileException 
    {
        // Keys default to non-ASCII, and the session id defaults to 0.
        return createFile(fileName, fileType, openMode, recLength, false);
    }

    /**
     * Creates the file.
     * 
     * @param fileName
     *            the file name
     * @param fileType
     *            the file type
     * @param openMode
     *            the open mode
     * @param recLength
     *            the rec length
     * @param keyTypeAscii
     *            the key type ascii
     * 
     * @return the abstract file
     * 
     * @throws FileException
     *             the file exception
     */
    public static AbstractFile createFile(String fileName, int fileType, String openMode, int recLength,
            boolean keyTypeAscii) throws FileException 
    {
        return createFile(fileName, fileType, openMode, recLength, keyTypeAscii, 0);
    }

    /**
     * Creates the file.
     * 
     * @param fileName
     *            the file name
     * @param fileType
     *            the file type
     * @param openMode
     *            the open mode
     * @param recLength
     *            the rec length
     * @param keyTypeAscii
     *            the key type ascii
     * @param id_session
     *            the session id, used by matrix files
     * 
     * @return the abstract file
     * 
     * @throws FileException
     *             the file exception
     */
    public static AbstractFile createFile(String fileName, int fileType, String openMode, int recLength,
            boolean keyTypeAscii, int id_session) throws FileException 
    {
        // Validaciones
        if (fileType != KEYED_FILE && fileType != DIRECT_FILE && fileType != RANDOM_FILE && fileType != EXT_FILE && fileType != FORCE_FILE && fileType != MATRIX_FILE) 
        {
            throw new FileException("Invalid file type: " + fileType);
        }
        // A null openMode is allowed in general, but when it is present it must be exactly "r" or
        // "rw".
        if (openMode != null) 
        {
            if (!openMode.equals(READ_ONLY) && !openMode.equals(READ_WRITE)) 
            {
                throw new FileException("Invalid file openMode: " + openMode);
            }
        }
        // Keyed and random files need an explicit mode, and direct files need a positive record
        // length.
        if (fileType == KEYED_FILE && openMode == null) 
        {
            throw new FileException("Key file need openMode");
        }
        if (fileType == RANDOM_FILE && openMode == null) 
        {
            throw new FileException("Random file need openMode");
        }
        if (fileType == DIRECT_FILE && recLength <= 0) 
        {
            throw new FileException("Direct file need recLength");
        }
        // Zero is an accepted session id, so the delegating overloads pass this check.
        if (fileType == MATRIX_FILE && id_session < 0) 
        {
            throw new FileException("Matrix file need sessionId");
        }
        
        // The implGsa system property defaults to "file"; the value "rest" forces the non-4690
        // classes even on 4690.
        boolean isImplRest = "rest".equalsIgnoreCase(System.getProperty("implGsa", "file"));
        
        if ( isImplRest || ! OS4690Utils.is4690() ) {
            if (fileType == KEYED_FILE) {
                return new KeyFileWin(fileName, openMode, keyTypeAscii);
            } else if (fileType == DIRECT_FILE) {
                // On this path a direct file also needs a mode, which the 4690 path never checks.
                if (openMode == null) {
                    throw new FileException("Direct file for windows need openMode");
                }
                return new DirectFileWin(fileName, openMode, recLength);
            } else if (fileType == RANDOM_FILE) {
                return new RandomFileWin(fileName, openMode);
            } else if (fileType == EXT_FILE || fileType == FORCE_FILE) {
                // On this path EXT and FORCE both map to the plain ExtFile.
                return new ExtFile(fileName);
            } else if (fileType == MATRIX_FILE) {
                return new MatrixFileWin(fileName, id_session, openMode); 
            }
        } else {
            if (fileType == KEYED_FILE) 
            {
    	        return new KeyFile(fileName, openMode, keyTypeAscii);
            } 
            else if (fileType == DIRECT_FILE) 
            {
                return new DirectFile(fileName, recLength);
            } 
            else if (fileType == RANDOM_FILE) 
            {
                return new RandomFile(fileName, openMode);
            } 
            else if (fileType == EXT_FILE) 
            {
                // On 4690, EXT uses ExtFileEnhanced while FORCE keeps the plain ExtFile.
                return new ExtFileEnhanced(fileName);
            } 
            else if (fileType == FORCE_FILE) 
            {
                return new ExtFile(fileName);
            } 
            else if (fileType == MATRIX_FILE) 
            {
                return new MatrixFile(fileName, id_session, openMode);
                 
            }
        }
        // This is only reached if a validated type is missing from the branch taken.
        throw new FileException("Error generating file");
    }

}
