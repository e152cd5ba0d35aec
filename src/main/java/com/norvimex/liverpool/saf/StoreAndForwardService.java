package com.norvimex.liverpool.saf;

import com.norvimex.bridge.bcore.core.service.Service;

/**
 * Interfaz del servicio de Store And Forward.
 */
public interface StoreAndForwardService extends Service {

	// Ejecuta el reenvio de las operaciones del SAF.
	public void forwardPending();

	// Indica si existen operaciones pendientes en el SAF.
	public boolean existenPendientes();

}
