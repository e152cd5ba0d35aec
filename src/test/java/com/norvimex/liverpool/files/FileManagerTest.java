/*
 * Checks that FileManager.createFile rejects six combinations of file type, open mode and record
 * length by raising FileException.
 */
package com.norvimex.liverpool.files;

import static org.junit.Assert.fail;

import org.junit.Test;

public class FileManagerTest {

    @Test
    public void rejectsInvalidRequests() {
        create(0, "rw", -1);
        create(FileManager.EXT_FILE, "w", -1);
        create(FileManager.KEYED_FILE, null, -1);
        create(FileManager.RANDOM_FILE, null, -1);
        create(FileManager.DIRECT_FILE, "r", 0);
        create(FileManager.DIRECT_FILE, null, 10);
    }

    /**
     * fail throws AssertionError, which this catch does not take, so a call that is accepted fails
     * the test with its arguments in the message.
     */
    private static void create(int fileType, String openMode, int recLength) {
        try {
            FileManager.createFile("X.DAT", fileType, openMode, recLength);
            fail("type " + fileType + " mode " + openMode + " recLength " + recLength);
        } catch (FileException expected) {
        }
    }
}
