package com.norvimex.liverpool.saf;

/**
 * Indica todos los eventos del Liverpool.
 */
public class ErrorCodes {
	// Configuration error, fallo de inicializacion.
	public static final int ERROR_CFG_COMPONENTS = 1;

}
