/*
 * Runs the shared AbstractStoreAndForwardTest cases against StoreAndForward4690, configured under
 * 4690.storeAndForward before any test.
 */
package com.norvimex.liverpool.saf;

import com.norvimex.liverpool.saf.impl.StoreAndForward4690;

import org.junit.BeforeClass;

public class StoreAndForward4690Test extends AbstractStoreAndForwardTest {

    @BeforeClass
    public static void configure() throws Exception {
        configure("4690.storeAndForward", StoreAndForward4690.class.getName());
    }
}
