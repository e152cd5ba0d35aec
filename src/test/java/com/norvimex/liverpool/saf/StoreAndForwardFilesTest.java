/*
 * Runs the shared AbstractStoreAndForwardTest cases against StoreAndForward4690, configured under
 * 4690.storeAndForward.
 */
package com.norvimex.liverpool.saf;

import com.norvimex.liverpool.saf.impl.StoreAndForward4690;

import org.junit.BeforeClass;

/**
 * The 4690 store off a 4690, chosen with -DimplGsa=files.
 */
public class StoreAndForwardFilesTest extends AbstractStoreAndForwardTest {

    @BeforeClass
    public static void configure() throws Exception {
        // Set before configure so that the property is already in place when the store is
        // configured.
        System.setProperty("implGsa", "files");
        configure("4690.storeAndForward", StoreAndForward4690.class.getName());
    }
}
