/*
 * Runs the shared AbstractStoreAndForwardTest cases against StoreAndForward4690Multi, configured
 * under 4690.storeAndForward before any test runs.
 */
package com.norvimex.liverpool.saf;

import com.norvimex.liverpool.saf.impl.StoreAndForward4690Multi;

import org.junit.BeforeClass;

public class StoreAndForward4690MultiTest extends AbstractStoreAndForwardTest {

    @BeforeClass
    public static void configure() throws Exception {
        configure("4690.storeAndForward", StoreAndForward4690Multi.class.getName());
    }
}
