/*
 * Runs the shared AbstractStoreAndForwardTest cases against StoreAndForwardStd, configured under
 * the plain storeAndForward key.
 */
package com.norvimex.liverpool.saf;

import com.norvimex.liverpool.saf.impl.StoreAndForwardStd;

import org.junit.BeforeClass;

public class StoreAndForwardStdTest extends AbstractStoreAndForwardTest {

    @BeforeClass
    public static void configure() throws Exception {
        configure("storeAndForward", StoreAndForwardStd.class.getName());
    }
}
