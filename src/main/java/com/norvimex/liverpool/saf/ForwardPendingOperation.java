/*
 * Forwards pending store-and-forward entries whose action is a TLOG or electronic journal write.
 * It lists them from the shared StoreAndForward held by SAFComponents, reads each stored payload,
 * appends it to the EALTRANS or EJOURNAL file through SaveTlogRule, then marks the entry
 * FORWARDED. An entry is marked only after its write returns, and any failure ends the loop with
 * an exception, so later entries stay pending.
 */
package com.norvimex.liverpool.saf;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operacion principal del SAF.
 */
public class ForwardPendingOperation {
    private static final Logger logger = LoggerFactory.getLogger(ForwardPendingOperation.class);
	private SaveTlogRule saveTlogRule = new SaveTlogRule();
	
	/**
	 * Signatura metodo Operation.
	 * @return null
	 */
    public Object doit() {
		StoreAndForward safDAO = SAFComponents.getStoreAndForward();
		// Accion 2: TLOG, accion 3: journal electronico
		List orders = safDAO.get(Status.PENDING, null, Action.WRITE_TLOG);
		// TLOG entries come first in the list, so every pending TLOG is written before any journal
		// entry.
		orders.addAll(safDAO.get(Status.PENDING, null, Action.WRITE_EJ));

		if (!orders.isEmpty()) {
			Iterator iter = orders.iterator();
			while (iter.hasNext()) {
				logger.info("Ordenes Pendientes en SAF encontradas!");
				StoredObjectMetaData safEntry = (StoredObjectMetaData) iter.next();
				logger.info("Accion: "+safEntry.getAction()+"Sequence: "+safEntry.getSequence());
				if (safEntry.getAction() == Action.WRITE_TLOG){
					// The stored payload must be a byte array, or this cast throws.
					byte[] tlog = (byte[]) getFromSAF(safEntry);
					saveTlogRule.doIt(tlog,"EALTRANS");
				} else if (safEntry.getAction() == Action.WRITE_EJ) {
					byte[] ej= (byte[]) getFromSAF(safEntry);
					saveTlogRule.doIt(ej,"EJOURNAL");					
				} else {
					throw new SafException("error.ACTION_NOT_SUPPORTED: " + safEntry.getAction());
				}
				try {
					safDAO.updateStatus(safEntry.getSequence(), Status.FORWARDED);
				} catch (Exception e) {
					throw new SafException("error.SAF_UPDATE_STATUS: " + safEntry.getId());
				}
			}
		} else {
			logger.debug("No se encontraron Ordenes Pendientes en SAF");
		}
		return null;
	}

    /**
     * Obtiene una operación desde el archivo de SAF.
     * @param savedObjMetaData
     * @return Object
     */
	private Object getFromSAF(StoredObjectMetaData savedObjMetaData){
		Object object = null;
		try {
			// A failed read is rethrown with id, sequence and action, so the log names the entry.
			object = SAFComponents.getStoreAndForward().get(savedObjMetaData.getSequence());
		} catch (Exception e) {
			throw new SafException("error.SAF_GET_FOR_FORWARD " + "- id: " + savedObjMetaData.getId() + " seq: " + savedObjMetaData.getSequence() + " action: " + savedObjMetaData.getAction(), e);	
		}
		return object;
	}

}
