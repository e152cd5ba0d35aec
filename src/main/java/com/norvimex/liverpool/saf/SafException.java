/*
 * Unchecked exception for store-and-forward failures, so callers need no throws clause; the cause
 * can be kept.
 */
package com.norvimex.liverpool.saf;

/**
 * Excepcion asociada al SAF.
 */
public class SafException extends RuntimeException {
	private static final long serialVersionUID = 7871616671549391753L;

    public SafException(String message, Throwable cause) {super(message, cause);}
    public SafException(String message) {super(message);}
    public SafException(Throwable cause) {super(cause);}
    
}
