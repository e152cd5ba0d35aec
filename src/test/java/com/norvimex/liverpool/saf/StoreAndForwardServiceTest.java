/*
 * Uses a StoreAndForwardStd store to check StoreAndForwardServiceImpl.forwardPending. Pending
 * WRITE_TLOG records are appended to EALTRANS in save order, WRITE_EJ records go to EJOURNAL, and
 * all of them are then marked FORWARDED. With EALTRANS absent the call throws and no record
 * changes status. A second call writes nothing more.
 */
package com.norvimex.liverpool.saf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvimex.liverpool.saf.impl.StoreAndForwardStd;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoreAndForwardServiceTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    // SaveTlogRule opens them in the working directory
    static final File EALTRANS = new File("EALTRANS");
    /**
     * Relative names resolve against the JVM working directory, outside the TemporaryFolder, so
     * cleanUp must delete them itself.
     */
    static final File EJOURNAL = new File("EJOURNAL");

    @BeforeClass
    public static void configure() throws Exception {
        SafTestConfig.write(tmp, "storeAndForward", StoreAndForwardStd.class.getName());
    }

    @AfterClass
    public static void cleanUp() {
        EALTRANS.delete();
        EJOURNAL.delete();
    }

    @Test
    public void forwardsPendingTlogAndJournalRecords() throws Exception {
        StoreAndForward saf = SAFComponents.getStoreAndForward();
        StoreAndForwardServiceImpl service = new StoreAndForwardServiceImpl();
        // The new store directory holds no records yet, so nothing is pending.
        assertFalse(service.existenPendientes());
        saf.save(new SAFObject("T1", Action.WRITE_TLOG, "TLOG1".getBytes(), null));
        saf.save(new SAFObject("E1", Action.WRITE_EJ, "EJ1".getBytes(), null));
        saf.save(new SAFObject("T2", Action.WRITE_TLOG, "TLOG2".getBytes(), null));
        assertTrue(service.existenPendientes());

        // without EALTRANS nothing is marked FORWARDED
        EALTRANS.delete();
        // Any RuntimeException passes, and the three records must stay PENDING, as checked below.
        try {
            service.forwardPending();
            fail("EALTRANS missing");
        } catch (RuntimeException expected) {
        }
        // Three is T1, E1 and T2, none of them forwarded.
        assertEquals(3, saf.get(Status.PENDING).size());

        // Both files start empty, so their contents afterwards are exactly what the forward
        // appended.
        new FileOutputStream(EALTRANS).close();
        new FileOutputStream(EJOURNAL).close();
        service.forwardPending();
        // T1 then T2, in save order; E1 is routed to EJOURNAL instead of EALTRANS.
        assertEquals("TLOG1TLOG2", new String(Files.readAllBytes(EALTRANS.toPath())));
        assertEquals("EJ1", new String(Files.readAllBytes(EJOURNAL.toPath())));
        assertFalse(service.existenPendientes());
        // All three records, TLOG and EJ alike, have moved to FORWARDED.
        assertEquals(3, saf.get(Status.FORWARDED).size());

        // FORWARDED records are not sent again, so EALTRANS keeps the same text.
        service.forwardPending();
        assertEquals("TLOG1TLOG2", new String(Files.readAllBytes(EALTRANS.toPath())));
    }
}
