package com.norvimex.liverpool.saf;

import com.norvimex.bridge.bcore.core.AbstractService;

/**
 * Implementacion del servicio de Store and Forward.
 */
public class StoreAndForwardServiceImpl extends AbstractService implements
		StoreAndForwardService {

	private ForwardPendingOperation forwardPendingOperation = new ForwardPendingOperation();
	private HasPendingOperation hasPendingOperation = new HasPendingOperation();

	/**
	 * Reenvia las operaciones pendientes del SAF.
	 */
	public void forwardPending() {
		// Any SafException or RuntimeException from the run reaches the caller.
		this.forwardPendingOperation.doit();
	}

	/**
	 * Indicador de operaciones pendientes.
	 */
	public boolean existenPendientes() {
		// doit never returns null, so the unboxing cannot fail.
		Boolean result = (Boolean) this.hasPendingOperation.doit();
		return result.booleanValue();
	}
	
}
