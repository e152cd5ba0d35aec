package com.norvimex.bridge.bcore.core;

/**
 * Clase base de las implementaciones de servicios.
 */
public abstract class AbstractService {

}
