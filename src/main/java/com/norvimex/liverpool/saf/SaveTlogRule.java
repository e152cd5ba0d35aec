package com.norvimex.liverpool.saf;

import com.ibm.OS4690.POSFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Regla que especifica como debe ser salvado un TLOG.
 */
public class SaveTlogRule {
    private static final Logger logger = LoggerFactory.getLogger(SaveTlogRule.class.getName());

	/**
	 * Crea un nuevo TLOG en el 4690.
	 * @param tlogRec
	 * @param tlogName
	 * @return null
	 */
	public String doIt(byte[] tlogRec, String tlogName) {
		POSFile tlog = null;
		try {
			logger.debug("WRITE "+tlogName+" (" + tlogRec.length + "):"+OS4690Utils.buffTrace(tlogRec, 0, tlogRec.length));
			// Each call opens, appends one record and fully closes the file, so nothing stays open
			// between records.
			tlog = new POSFile(tlogName, "rw", 16);
			tlog.writeAppend(tlogRec, tlogRec.length);
		} catch(Exception e) {
			logger.error("Error escribiendo TLOG/EJ: "+e, e);
			// Rethrown unchecked so the caller does not mark the entry FORWARDED.
			throw new RuntimeException(e);
		} finally {
			try {
				if (tlog != null) {
                    tlog.closeFull();
                }
			} catch(Exception e) {
				logger.warn("Error close TLOG: "+e, e);
			}
		}
		return null;
	}

}
