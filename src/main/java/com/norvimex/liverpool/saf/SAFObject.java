package com.norvimex.liverpool.saf;

/**
 * Objeto a almacenar en el SAF.
 */
public class SAFObject {

	private String id;
	/**
	 * Holds one of the Action constants.
	 */
	private int action;
	/**
	 * Only String, byte[] or Serializable can be saved. Saving a plain Object fails.
	 */
	private Object data;
	private String additionalInfo;

	/**
	 * Constructor de la clase.
	 * @param id identificador de la operación
	 * @param action accion (ver Action)
	 * @param data String, byte[] u objeto Serializable
	 * @param additionalInfo informacion adicional
	 */
	public SAFObject(String id, int action, Object data, String additionalInfo) {
		this.id = id;
		this.action = action;
		this.data = data;
		this.additionalInfo = additionalInfo;
	}

	public String getId() {
		return id;
	}

	public int getAction() {
		return action;
	}

	public Object getData() {
		return data;
	}

	/**
	 * The only setter, so the data can be replaced while id and action stay fixed.
	 */
	public void setData(Object data) {
		this.data = data;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

}
