package com.norvimex.liverpool.saf;

import java.util.List;

/** 
 * La interfaz debe ser implementada por el DAO del Store And Forward.
 */
public interface StoreAndForward {

	/**
	 * Almacena un objeto en el SAF.
	 * @param o objeto a almacenar
	 * @return metadatos del objeto almacenado
	 */
	public StoredObjectMetaData save(SAFObject o) throws Exception;

	public StoredObjectMetaData[] saveMulti(SAFObject[] logs) throws Exception;

	// Obtiene el estado/contenido de una operación.
	public Object get(int id) throws Exception;

	/**
	 * Returns all entries in the given state for every action; callers must accept a null result.
	 */
	public List get(Status status);
	
	/**
	 * action selects the record kind; the forwarding run uses 2 for TLOG and 3 for journal. The
	 * returned list must be mutable, since the caller adds to it.
	 */
	public List get(Status status, String otherCriteria, int action);

	// Modifica el estado de una operación.
	public void updateStatus(int id, Status status) throws Exception;
	
	// Modifica los reintentos.
	public void updateRetries(int id, int retries) throws Exception;

	// Prefijo de los mensajes de log.
	public String getLogTag();

	public void setLogTag(String logTag);

	// Indice en RAM de los metadatos almacenados.
	public List getIndex();

}
