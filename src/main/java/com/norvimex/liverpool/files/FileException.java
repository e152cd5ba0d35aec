package com.norvimex.liverpool.files;

/**
 * The Class FileException.
 * <p>
 * Unchecked, so it also leaves methods that declare nothing, such as getFile() and getFileType().
 */
public class FileException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FileException(String message) {
        super(message);
    }

    /**
     * Keeps the cause. The message becomes the cause's toString(), which includes its class name.
     */
    public FileException(Throwable cause) {
        super(cause);
    }

    public FileException(String message, Throwable cause) {
        super(message, cause);
    }

}
