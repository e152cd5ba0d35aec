package com.norvimex.bridge.bcore.core.exceptions;

/**
 * Crea las excepciones de la aplicacion a partir de su codigo.
 */
public class BcExceptionFactory {

	public static BcException create(int code) {
		// The key is built from the code. For example, 42 gives the message "error.42 [42]".
		return new BcException("error." + code, code, null);
	}

}
