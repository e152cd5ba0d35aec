package com.norvimex.liverpool.saf;

import java.util.List;

/**
 * Signatura metodo Operation.
 */
public class HasPendingOperation {
	
	/**
	 * Indica si aún existen operaciones pendientes en el SAF.
	 * @return
	 */
    public Object doit() {
        // A null list from the store is treated like an empty one.
        List pendingObjs = SAFComponents.getStoreAndForward().get(Status.PENDING);
        return pendingObjs == null || pendingObjs.isEmpty() ? Boolean.FALSE : Boolean.TRUE;
    }
    
}
