package com.norvimex.liverpool.saf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.rules.TemporaryFolder;

/**
 * Writes a config.cfg that names the store class and a new store directory, and points
 * config.path and config.filename at it, as a caller of ConfigManager does.
 */
public class SafTestConfig {

    public static File write(TemporaryFolder tmp, String key, String className) throws IOException {
        // newFolder throws when "store" already exists, so call this at most once per
        // TemporaryFolder.
        File store = tmp.newFolder("store");
        Properties properties = new Properties();
        properties.setProperty(key, className);
        // The store class gets this directory as its first constructor argument.
        properties.setProperty(key + ".ctor.arg0", store.getPath());
        properties.setProperty("clave", "valor");
        OutputStream out = new FileOutputStream(new File(tmp.getRoot(), "test.cfg"));
        properties.store(out, null);
        out.close();
        // config.path is given with a trailing separator, as ConfigManagerTest also does.
        System.setProperty("config.path", tmp.getRoot().getPath() + File.separator);
        System.setProperty("config.filename", "test.cfg");
        return store;
    }
}
