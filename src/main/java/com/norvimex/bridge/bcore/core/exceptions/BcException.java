package com.norvimex.bridge.bcore.core.exceptions;

import java.util.Arrays;

/**
 * Excepcion de la aplicacion: una clave de mensaje, un codigo y sus argumentos.
 */
public class BcException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BcException(String key, int code, Object[] args) {
		// A null args adds nothing. For example, key "error.5", code 5 and args {"a"} give
		// "error.5 [5] [a]".
		super(key + " [" + code + "]" + (args == null ? "" : " " + Arrays.asList(args)));
	}

	public BcException(String key, Throwable cause, int code) {
		super(key + " [" + code + "]", cause);
	}

}
