/*
 * Writes a configuration through SafTestConfig that names StoreAndForwardStd, with a new store
 * directory as constructor argument 0. It then checks the ConfigManager lookups: a present key; an
 * absent key, where get returns null and getBoolean returns its default; and getMandatory throwing
 * with the key in its message. Finally SAFComponents must build that class over that directory,
 * return the same instance on a second call, and leave SAF.IDX in the directory.
 */
package com.norvimex.liverpool.saf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvimex.bridge.bcore.core.exceptions.BcException;
import com.norvimex.liverpool.saf.impl.StoreAndForwardStd;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SAFComponentsTest {

    /**
     * One temporary folder serves the whole class and is deleted after its last test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buildsTheStoreNamedInTheConfiguration() throws Exception {
        File store = SafTestConfig.write(tmp, "storeAndForward", StoreAndForwardStd.class.getName());
        assertEquals("valor", ConfigManager.get("clave"));
        assertEquals("valor", ConfigManager.getMandatory("clave"));
        assertNull(ConfigManager.get("nada"));
        assertEquals(Boolean.TRUE, ConfigManager.getBoolean("nada", Boolean.TRUE));
        try {
            ConfigManager.getMandatory("nada");
            fail("missing key");
        } catch (BcException e) {
            assertTrue(e.getMessage().contains("nada"));
        }

        StoreAndForward saf = SAFComponents.getStoreAndForward();
        assertEquals(StoreAndForwardStd.class, saf.getClass());
        // The path comes from the storeAndForward.ctor.arg0 property that SafTestConfig writes.
        assertEquals(store.getPath(), ((AbstractStoreAndForward) saf).getFilesPath());
        // The built store is kept, so a second call returns the very same object rather than a new
        // one.
        assertSame(saf, SAFComponents.getStoreAndForward());
        assertTrue(new File(store, "SAF.IDX").exists());
    }
}
