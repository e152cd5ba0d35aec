package com.norvimex.bridge.bcore.core.service;

/**
 * Interfaz base de los servicios.
 */
public interface Service {

}
