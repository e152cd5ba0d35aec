package com.norvimex.liverpool.saf;

import com.norvimex.bridge.bcore.core.exceptions.BcException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Inicializa los componentes del SAF, contiene constantes de configuracion
 * asociadas a los componentes. 
 */

public final class SAFComponents {
    public static final Logger logger = Logger.getLogger(SAFComponents.class.getName());
	public static final String CONFIG_FILE = "SAFComponents.configFile";
	private static SAFComponents instance = null;
	private StoreAndForward storeAndForward;

	/**
	 * Constructor de la clase, crea los componentes del SAF.
	 */
	private SAFComponents() {
		// The store implementation is built once, when the singleton is first created, from
		// configuration.
		storeAndForward = (StoreAndForward) newObject("storeAndForward");
	}
	
	/**
	 * Genera una instancia del objeto.
	 * @param componentKey
	 * @return
	 */
	private Object newObject(String componentKey) {
		try {
			// En un 4690, o si implGsa indica "files", se usa la clave con prefijo "4690.".
			String implGsa = System.getProperty("implGsa", "jms");
			if (OS4690Utils.is4690() || "files".equalsIgnoreCase(implGsa)) {
                componentKey = "4690." + componentKey;
            }

			String className = ConfigManager.get(componentKey);
			String[] ctorStringValues = getConstructorStringValues(componentKey);
			// A missing class key gives a null name, and Class.forName then throws; like every
			// failure here it surfaces as a BcException.
			Class clazz = Class.forName(className);
			Class[] parameterTypes = new Class[ctorStringValues.length];
			for (int i = 0; i < parameterTypes.length; i++) {
                parameterTypes[i] = String.class;
            }
			// The class must have a public constructor with exactly as many String parameters as
			// there are configured args.
			Constructor ctor = clazz.getConstructor(parameterTypes);
			return ctor.newInstance(ctorStringValues);
		} catch (InvocationTargetException e) {
			// The cause is unwrapped so the constructor's own exception is reported.
			throw new BcException("error.UNDEFINED_EXCEPTION", e.getTargetException(), -1);
		} catch (Exception e) {
			throw new BcException("error.UNDEFINED_EXCEPTION", e, -1);
		}
	}
	
	/**
	 * Obtiene los valores del contructor del componente desde el archivo de configuracion.
	 * The key for ctor args is like "*.ctor.arg0"
	 * @param componentId
	 * @return
	 */
	private String[] getConstructorStringValues(String componentId) {
		Vector values = new Vector();
		String ctorPrefixKey = componentId + ".ctor.arg";
		int index = 0;
		boolean done = false;
		// Reads arg0, arg1, … and stops at the first missing index, so a gap hides all later args.
		do {
			String ctorArgKey = new StringBuffer(ctorPrefixKey).append(index).toString();
			String ctorArgValue = ConfigManager.get(ctorArgKey);
			done = (ctorArgValue == null);
			if (!done) {
				values.add(ctorArgValue);
				index++;
			}
		} while(!done);

		return (String[])values.toArray(new String[]{});
	}

	/**
	 * Obtiene una instancia de SAFComponents.
	 * @return SAFComponents
	 */
	public static synchronized SAFComponents getInstance() {
		if (instance == null) {
			instance = new SAFComponents();
		}
		return instance;
	}
	
	/**
	 * Obtiene la configuración de SAF.
	 * @return StoreAndForward
	 */
	public static StoreAndForward getStoreAndForward() {
		return getInstance().storeAndForward;
	}
	
}
