/*
 * Points config.path at a directory that does not exist, then checks that a mandatory lookup fails
 * with a BcException whose message contains 1004, and that building the store-and-forward
 * component fails as well.
 */
package com.norvimex.liverpool.saf;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvimex.bridge.bcore.core.exceptions.BcException;

import org.junit.Test;

public class ConfigManagerTest {

    @Test
    public void missingConfigurationFile() {
        System.setProperty("config.path", "no-such-dir/");
        try {
            ConfigManager.getMandatory("storeAndForward");
            fail("missing file");
        } catch (BcException e) {
            assertTrue(e.getMessage().contains("1004"));
        }
        try {
            // With no configuration to read, no store class can be named, so this call must throw
            // too.
            SAFComponents.getStoreAndForward();
            fail("no store class configured");
        } catch (BcException expected) {
        }
    }
}
