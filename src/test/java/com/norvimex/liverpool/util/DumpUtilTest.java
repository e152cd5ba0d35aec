/*
 * Calls DumpUtil's heap, system and core dumps, then looks in the working directory for the files
 * they leave. It expects two non-empty .hprof files and one .txt whose text names this test
 * method, and deletes them all at the end.
 */
package com.norvimex.liverpool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;

import org.junit.Test;

public class DumpUtilTest {

    @Test
    public void dumpsToNewFilesInTheWorkingDirectory() throws Exception {
        DumpUtil.dumpHeap();
        DumpUtil.dumpSystem();
        DumpUtil.dumpCore();
        File[] heaps = dumps(".hprof");
        File[] cores = dumps(".txt");
        // Exact counts: dump files left in the working directory by an earlier run would change
        // them.
        assertEquals(2, heaps.length);
        assertEquals(1, cores.length);
        assertTrue(heaps[0].length() > 0 && heaps[1].length() > 0);
        // The text dump includes a stack trace in which this method appears by class and method
        // name.
        assertTrue(new String(Files.readAllBytes(cores[0].toPath())).contains("DumpUtilTest.dumpsToNewFilesInTheWorkingDirectory"));
        for (File f : heaps) {
            f.delete();
        }
        cores[0].delete();
    }

    /**
     * Matches names starting with heapdump., core. or javacore. and ending with the extension, so
     * javacore.1.txt matches ".txt". listFiles returns null when "." cannot be listed.
     */
    private static File[] dumps(final String extension) {
        return new File(".").listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return (name.startsWith("heapdump.") || name.startsWith("core.") || name.startsWith("javacore."))
                        && name.endsWith(extension);
            }
        });
    }
}
