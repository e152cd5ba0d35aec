package com.norvimex.liverpool.saf;

import com.norvimex.bridge.bcore.core.exceptions.BcException;
import com.norvimex.bridge.bcore.core.exceptions.BcExceptionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carga y maneja la configuracion del Liverpool.
 */
public class ConfigManager {
	/**
	 * Properties are loaded lazily on the first get or getMandatory call and then cached for the
	 * life of the class; later file changes are not seen.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ConfigManager.class);
	
    private static ConfigManager instance = null;
	private static Properties properties = null; // Represents a persistent set of properties.
	
	/**
	 * Constructor de la clase.
	 */
	private ConfigManager(){
		super();
	}
	
	/**
	 * Obtiene una instancia del ConfigManager.
	 * @return ConfigManager
	 */
    public static ConfigManager getInstance() {
        // Unsynchronized check, so concurrent first calls can each create an instance; only the
        // static properties field holds state.
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

	/**
	 * Obtiene el valor de la propiedad deseada.
	 * @param key
	 * @return
	 */
	public static String get(String key) {
		ConfigManager propManager = getInstance();
		// A failed load leaves properties null, so the next call tries the file again.
		if (properties == null) {
			propManager.loadProperties();
		}
		return properties.getProperty(key);
	}
	
	/**
	 * Obtiene el valor de la propiedad deseada.
	 * Si la clave no se encuentra lanza exception
	 * @param key
	 * @return
	 */
	public static String getMandatory(String key) {
		ConfigManager propManager = getInstance();
		if (properties == null) {
			propManager.loadProperties();
		}
		String prop = properties.getProperty(key);
		if (prop == null)
			throw new BcException("Error.CFG_NULL_CONFIGURATION", 1004, new Object[] { key });
		return prop;
	}

	/**
	 * Carga las propiedades desde un archivo.
	 * Por defecto el archivo busca un archivo de configuracion "config.cfg" que debe estar en el
	 * path src/main/resources.
	 * Estos parametros se pueden definir con las propiedades del sistema "config.filename" y "config.path".
	 */
	private void loadProperties() {
		Properties loaded = new Properties();
		FileInputStream configFileStream = null;
		String configFileName = System.getProperty("config.filename", "config.cfg");
		String configPath = System.getProperty("config.path", "src/main/resources/");
		// System.getProperty with a default never returns null here, so these fallbacks are not
		// reached.
		if (configFileName == null)
			configFileName = "liverpool.cfg";
		if (configPath == null)
			configPath = "config" + File.separator;

		// configPath is concatenated directly, so it must end with a separator, as the default
		// "src/main/resources/" does.
		File configFile = new File(configPath + configFileName);
		logger.info("Intentando leer el archivo de configuracion <" + configFile.getAbsolutePath() + ">");
		try {
			// A missing file is reported as a 1004 error before any stream is opened.
			if (!configFile.exists()) {
				logger.error("No existe archivo de configuraci\u00f3n: " + configPath + configFileName);
				throw BcExceptionFactory.create(1004);
			}
			configFileStream = new FileInputStream(configFile);
			loaded.load(configFileStream);
			properties = loaded;
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw BcExceptionFactory.create(1004);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw BcExceptionFactory.create(1004);
		} finally {
			// The stream is closed whether or not the load succeeded; a close failure is only
			// logged, so it never hides the original exception.
			try {
				if (configFileStream != null)
					configFileStream.close();
			} catch (IOException e) {
				logger.error("Close:" + e.getMessage(), e);
			}
		}
	}

	/**
	 * Obtiene el valor de la propiedad especificada y lo transforma en un valor booleano.
	 * En caso de error al convertir el valor retorna el segundo parametro ingresado.
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static Boolean getBoolean(String key, Boolean defaultValue) {
		// A missing key gives defaultValue; any other value that is not "true" gives false.
		String param = ConfigManager.get(key);
		if (param == null)
			return defaultValue;
		try {
			return Boolean.valueOf(param);
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
			return defaultValue;
		}
	}
	
}
