/*
 * Each subclass calls configure to write a configuration naming one store class, and the tests
 * here run against whatever SAFComponents builds from it. saveGetUpdateAndRestart takes one store
 * through sequence numbering, typed data, status and retry updates, a restart that keeps pending
 * records and a restart that clears the files once nothing is pending, and then through the
 * errors. restart builds a new store on the same directory by reflection. The second test checks
 * that a data file cut short makes the read fail.
 */
package com.norvimex.liverpool.saf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The store that SAFComponents builds from configuration: save, get, update and restart. Each
 * subclass names the store class in its configuration.
 */
public abstract class AbstractStoreAndForwardTest {

    /**
     * Static, so the static configure can write the configuration into it before the tests run.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Directory the configured store uses, as SafTestConfig.write returns it; restart opens a new
     * store on it.
     */
    static File store;
    /**
     * Fully qualified class name that restart loads and the first assertion compares with the
     * class SAFComponents returns.
     */
    static String storeClass;

    static void configure(String key, String className) throws Exception {
        storeClass = className;
        store = SafTestConfig.write(tmp, key, className);
    }

    @Test
    public void saveGetUpdateAndRestart() throws Exception {
        StoreAndForward saf = SAFComponents.getStoreAndForward();
        assertEquals(storeClass, saf.getClass().getName());

        // Sequences start at 1 and rise by one per saved object, across save and saveMulti alike,
        // which is why the batch gets 4 and 5.
        assertEquals(1, saf.save(new SAFObject("T1", Action.WRITE_TLOG, "texto", "caja 3")).getSequence());
        assertEquals(2, saf.save(new SAFObject("E1", Action.WRITE_EJ, new byte[] { 1, 2, 3 }, null)).getSequence());
        assertEquals(3, saf.save(new SAFObject("M1", Action.UPDATE_MGT, new ArrayList(Arrays.asList("a", "b")), null)).getSequence());
        StoredObjectMetaData[] multi = saf.saveMulti(new SAFObject[] {
                new SAFObject("T2", Action.WRITE_TLOG, "dos".getBytes(), null),
                new SAFObject("T3", Action.WRITE_TLOG, "tres", null) });
        assertEquals(4, multi[0].getSequence());
        assertEquals(5, multi[1].getSequence());

        // get(sequence) returns the data in the type it was saved with: String, byte[], or the
        // list read back.
        assertEquals("texto", saf.get(1));
        assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) saf.get(2));
        assertEquals(Arrays.asList("a", "b"), saf.get(3));
        assertEquals("tres", saf.get(5));
        assertEquals(5, saf.get(Status.PENDING).size());
        // Three of the five are WRITE_TLOG (T1, T2, T3); with Action.ALL the id T2 alone selects
        // one record.
        assertEquals(3, saf.get(Status.PENDING, null, Action.WRITE_TLOG).size());
        assertEquals(1, saf.get(Status.PENDING, "T2", Action.ALL).size());

        saf.updateStatus(2, Status.FORWARDED);
        saf.updateRetries(1, 4);
        // Only sequence 2 left PENDING, so 5 - 1 = 4; the retry count on 1 does not change its
        // status.
        assertEquals(4, saf.get(Status.PENDING).size());

        // a restart keeps the pending records
        StoreAndForward again = restart(store);
        // The new instance reads status, id, extra data and retries back from the files in the
        // directory.
        assertEquals(4, again.get(Status.PENDING).size());
        assertEquals("E1", ((StoredObjectMetaData) again.get(Status.FORWARDED).get(0)).getId());
        StoredObjectMetaData first = (StoredObjectMetaData) again.get(Status.PENDING, "T1", Action.ALL).get(0);
        assertEquals("caja 3", first.getExtraData());
        assertEquals(4, first.getRetries());
        assertEquals("texto", again.get(1));
        assertEquals("dos", new String((byte[]) again.get(4)));

        // a restart with none pending clears the files and goes on with the next sequence
        for (int seq = 1; seq <= 5; seq++) {
            // Marks every saved sequence forwarded, so none remains pending before the next
            // restart.
            again.updateStatus(seq, Status.FORWARDED);
        }
        StoreAndForward cleared = restart(store);
        assertTrue(cleared.get(Status.PENDING).isEmpty());
        // SAF.IDX and SAF.DAT are both emptied on that restart, yet numbering carries on at 6
        // rather than 1.
        assertEquals(0, new File(store, "SAF.IDX").length());
        assertEquals(0, new File(store, "SAF.DAT").length());
        assertEquals(6, cleared.save(new SAFObject("T4", Action.WRITE_TLOG, "x", null)).getSequence());
        assertEquals("x", cleared.get(6));

        try {
            // The record for sequence 1 went with the cleared files.
            cleared.get(1);
            fail("sequence of a cleared record");
        } catch (Exception expected) {
        }
        try {
            cleared.save(new SAFObject("X", Action.WRITE_TLOG, new Object(), null));
            fail("data that is not String, byte[] or Serializable");
        } catch (Exception expected) {
        }
        try {
            // With 6 saved, the next sequence would be 7, which no save has taken yet.
            cleared.updateStatus(7, Status.FORWARDED);
            fail("sequence not saved yet");
        } catch (Exception expected) {
        }

        // the stored length is that of the bytes written, so text with accents comes back whole
        String text = "PIÑA DOÑA JOSÉ";
        // Compared with the text's bytes decoded again, so the test holds under any default
        // charset.
        assertEquals(new String(text.getBytes()), cleared.get(cleared.save(new SAFObject("V1", Action.WRITE_TLOG, text, null)).getSequence()));
        // extra text of 18 characters or fewer whose bytes don't fit in the record
        assertEquals("x", cleared.get(cleared.save(new SAFObject("V2", Action.WRITE_TLOG, "x", "ÑÑÑÑÑÑÑÑÑÑ")).getSequence()));
    }

    @Test
    public void dataFileShorterThanTheIndexSaysIsAReadError() throws Exception {
        File dir = tmp.newFolder("short");
        // A store on a fresh empty folder, so sequence 1 is its only record.
        StoreAndForward saf = restart(dir);
        saf.save(new SAFObject("T1", Action.WRITE_TLOG, "texto", null));
        RandomAccessFile data = new RandomAccessFile(new File(dir, "SAF.DAT"), "rw");
        // Cuts the last two bytes of the data file while the index still holds the length it
        // recorded.
        data.setLength(data.length() - 2);
        data.close();
        try {
            saf.get(1);
            fail("the data file lost the end of the record");
        } catch (Exception expected) {
        }
    }

    /** A new store on the directory, built as SAFComponents builds it. */
    private static StoreAndForward restart(File dir) throws Exception {
        // getConstructor finds only a public constructor taking a String, so each configured store
        // class needs one; the new instance is separate from the one SAFComponents returned.
        return (StoreAndForward) Class.forName(storeClass).getConstructor(String.class).newInstance(dir.getPath());
    }
}
