package com.norvimex.bridge.bcore.core.util;

import java.io.Serializable;

/**
 * Base de las enumeraciones de la aplicacion.
 */
public abstract class Enum implements Serializable {

	/**
	 * A fixed version keeps serialized data matching this class after it is rebuilt.
	 */
	private static final long serialVersionUID = 1L;

}
