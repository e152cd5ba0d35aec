package com.norvimex.liverpool.saf;

/**
 * Estado de una operación.
 */
public class Status extends com.norvimex.bridge.bcore.core.util.Enum {
	private static final long serialVersionUID = 1L;
	/**
	 * Instances have no fields; states are told apart only by identity, so compare with ==.
	 */
	public static final Status PENDING = new Status();
	public static final Status FORWARDED = new Status();

	/**
	 * Constructor de la clase.
	 */	
	private Status() {
	}

}
