package com.norvimex.liverpool.files;

/**
 * The Class AbstractFile.
 */
public abstract class AbstractFile implements IFile 
{

    /** The file name. */
    private String fileName;
    
    /** The open mode. */
    private String openMode;

    /** The rec length. */
    private int recLength;

    /** The file type. */
    private int fileType;

    /** The key type ascii. */
    private boolean keyTypeAscii;

    /**
     * Instantiates a new abstract file.
     * 
     * @param fileName
     *            the file name
     * @param openMode
     *            the open mode
     * @param recLength
     *            the rec length
     * @param fileType
     *            the file type
     */
    public AbstractFile(String fileName, String openMode, int recLength, int fileType)
    {
        // The type is stored through setFileType so a subclass that overrides it sees every
        // constructor's value.
        this.fileName = fileName;
        this.openMode = openMode;
        this.recLength = recLength;
        setFileType(fileType);
    }

    /**
     * Instantiates a new abstract file.
     * 
     * @param fileName
     *            the file name
     * @param openMode
     *            the open mode
     * @param recLength
     *            the rec length
     * @param fileType
     *            the file type
     * @param keyTypeAscii
     *            the key type ascii
     */
    public AbstractFile(String fileName, String openMode, int recLength, int fileType, boolean keyTypeAscii)
    {
        // Only this constructor sets keyTypeAscii; the four-argument form leaves it false.
        this.fileName = fileName;
        this.openMode = openMode;
        this.recLength = recLength;
        this.keyTypeAscii = keyTypeAscii;
        setFileType(fileType);
    }

    /**
     * Gets the rec length.
     * 
     * @return the rec length
     */
    public int getRecLength()
    {
        return recLength;
    }

    /**
     * Sets the rec length.
     * 
     * @param recLength
     *            the new rec length
     */
    public void setRecLength(int recLength)
    {
        this.recLength = recLength;
    }

    /**
     * Gets the file name.
     * 
     * @return the file name
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Sets the file name.
     * 
     * @param fileName
     *            the new file name
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * Gets the open mode.
     * 
     * @return the open mode
     */
    public String getOpenMode()
    {
        return openMode;
    }

    /**
     * Sets the open mode.
     * 
     * @param openMode
     *            the new open mode
     */
    public void setOpenMode(String openMode)
    {
        this.openMode = openMode;
    }

    /**
     * Gets the log tag.
     * 
     * @return the log tag
     */
    public String getLogTag()
    {
        // Used as a prefix in log messages, so it ends with a space before the message text.
        return "[" + getFileName() + "] ";
    }

    /** {@inheritDoc} */
    public String toString()
    {
        return "[" + fileName + "]";
    }

    /** {@inheritDoc} */
    public int getFileType()
    {
        // Returns one of the FileManager type constants that was passed at construction or set
        // later.
        return fileType;
    }

    /**
     * Sets the file type.
     * 
     * @param fileType
     *            the new file type
     */
    public void setFileType(int fileType)
    {
        this.fileType = fileType;
    }

    /**
     * Checks if is key type ascii.
     * 
     * @return true, if is key type ascii
     */
    public boolean isKeyTypeAscii()
    {
        return keyTypeAscii;
    }

    /**
     * Sets the key type ascii.
     * 
     * @param keyTypeAscii
     *            the new key type ascii
     */
    public void setKeyTypeAscii(boolean keyTypeAscii)
    {
        this.keyTypeAscii = keyTypeAscii;
    }

}
