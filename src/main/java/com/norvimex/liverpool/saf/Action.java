/*
 * Holds int codes for stored actions; ALL, which is 0, is the filter value that matches every
 * action.
 */
package com.norvimex.liverpool.saf;

/**
 * Definicion de las acciones disponibles.
 */
public class Action {

	public static final int ALL = 0;
	public static final int UPDATE_MGT = 1;
	public static final int WRITE_TLOG = 2;
	public static final int WRITE_EJ = 3;

	private Action() {
	}

}
