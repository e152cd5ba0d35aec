/*
 * Stand-in for the IBM 4690 OS Java API, written from this project's calls; not IBM's code.
 */
package com.ibm.OS4690;

/**
 * An OS error with its return code, shown in hex in the message.
 */
public class FlexosException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Return code of a missing file. */
    public static final int FILE_NOT_FOUND = -2145370096;

    /** Return code of a key that is not in a keyed file. */
    public static final int RECORD_NOT_FOUND = -2131556664;

    /** Return code of any other I/O error. */
    public static final int IO_ERROR = -2145370095;

    private final int returnCode;

    public FlexosException(String message, int returnCode) {
        super(message + " rc=" + Integer.toHexString(returnCode));
        this.returnCode = returnCode;
    }

    public FlexosException(String message, Throwable cause) {
        this(message + ": " + cause, IO_ERROR);
        initCause(cause);
    }

    public int getReturnCode() {
        return returnCode;
    }
}
