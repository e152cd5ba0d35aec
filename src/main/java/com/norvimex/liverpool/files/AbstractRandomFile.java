package com.norvimex.liverpool.files;

import org.apache.log4j.Logger;

/**
 * The Class AbstractRandomFile.
 */
public abstract class AbstractRandomFile extends AbstractFile
{
    /**
     * Instantiates a new abstract random file.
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
    public AbstractRandomFile(String fileName, String openMode, int recLength, int fileType)
    {
        super(fileName, openMode, recLength, fileType);
    }

    /** The logger. */
    private static final transient Logger logger = Logger.getLogger(AbstractRandomFile.class.getName());
    
    /**
     * Validate integer.
     * 
     * @param offset
     *            the offset
     * 
     * @return the int
     * 
     * @throws FileException
     *             the file exception
     */
    public int validateInteger(Object offset) throws FileException 
    {
        int offsetInt = 0;
        try 
        {
            // A null offset makes the cast throw, and it is reported the same way as a non-Integer
            // argument.
            offsetInt = ((Integer)offset).intValue();
        } 
        catch (Exception e) 
        {
            logger.error(getLogTag() + "Need a Integer param", e);
            // Every failure, including a ClassCastException, leaves as a FileException with the
            // original as its cause.
            throw new FileException(e);
        }
        return offsetInt;
    }

    /**
     * Validate bytes.
     * 
     * @param bytes
     *            the bytes
     * @param recNum
     *            the rec num
     * 
     * @throws FileException
     *             the file exception
     */
    public void validateBytes(int bytes, int recNum) throws FileException {
        // Validar que el numero de bytes leidos sea igual a nRecordLength
        if (bytes != getRecLength()) {
            // A short or long read is an error, so callers can rely on a returned record being
            // exactly recLength bytes.
            String log = "Error en lectura - recNum:" + recNum + " [recLength:" + getRecLength()
                    + " es diferente a bytes:" + bytes + "]";
            logger.error(log);
            throw new FileException(log);
        }
    }

}
