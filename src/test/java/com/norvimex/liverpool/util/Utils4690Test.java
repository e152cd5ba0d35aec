/*
 * Runs the OS queries with OS4690Utils reporting an enhanced 4690 and ApplicationStatus reading
 * its values from os4690.* system properties. It sets store, controller and decimals and checks
 * the IDs through both Utils and ApplicationServicesManager, as well as the decimal count and
 * tlogAmount. It then switches to terminal 17, offline, environment 1, runs a command, and
 * captures a logged event from standard error.
 */
package com.norvimex.liverpool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvimex.liverpool.files.ApplicationServicesManager;
import com.norvimex.liverpool.saf.OS4690Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The OS queries on a 4690, answered by the stand-in from its os4690.* settings.
 */
public class Utils4690Test {

    @Test
    public void controllerAndTerminalQueries() {
        // UtilsTest.defaultsOffA4690 asserts the opposite, so the two tests hold in different
        // runs.
        assertTrue(OS4690Utils.is4690());
        assertTrue(OS4690Utils.isEnhanced());
        System.setProperty("os4690.store", "0123");
        System.setProperty("os4690.controller", "CC");
        System.setProperty("os4690.decimals", "0");

        assertFalse(Utils.runsInTerminal());
        // On a 4690 storeID ignores its argument and returns os4690.store.
        assertEquals("0123", Utils.storeID("x"));
        assertEquals("0123", ApplicationServicesManager.getStoreID());
        assertEquals("CC", Utils.controllerId());
        assertEquals("CC", ApplicationServicesManager.getControllerId());
        // os4690.terminal is not set yet, so ApplicationStatus returns its default "0".
        assertEquals(new Integer(0), Utils.getTerminal());
        assertEquals(0, Utils.systemCents());
        // With 0 decimals, "12.99" keeps only its whole part, 12; the fraction is cut, not
        // rounded.
        assertEquals("12", OS4690Utils.tlogAmount("12.99"));
        System.setProperty("os4690.decimals", "2");
        assertEquals(2, Utils.systemCents());
        // With 2 decimals the same text becomes 1299.
        assertEquals("1299", OS4690Utils.tlogAmount("12.99"));

        System.setProperty("os4690.terminal", "17");
        System.setProperty("os4690.online", "false");
        System.setProperty("os4690.environment", "1");
        // Set together, terminal 17 and environment 1 turn runsInTerminal from false to true.
        assertTrue(Utils.runsInTerminal());
        assertEquals(new Integer(17), Utils.getTerminal());
        // os4690.online "false" is parsed by Boolean.valueOf.
        assertFalse(Utils.isTerminalOnLine());
        assertTrue(OS4690Utils.isTerminalController());

        List output = new ArrayList();
        assertEquals(0, Utils.process4690Command("echo hola", output));
        assertEquals("hola", output.get(0));

        // The original stream is kept and restored in finally, so a throwing logEvent cannot leave
        // System.err redirected for later tests.
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setErr(new PrintStream(logged));
        try {
            OS4690Utils.logEvent(OS4690Utils.EventCodes.ERROR_TLOG, "TLOG no escrito");
        } finally {
            System.setErr(err);
        }
        // ControllerApplicationServices.logError prints the event data as text on one
        // standard-error line.
        assertTrue(logged.toString().contains("TLOG no escrito"));
    }
}
