/*
 * Stand-in for the IBM JVM's com.ibm.jvm.Dump, written from this project's calls; not IBM's code.
 * Each dump goes to a new file in the working directory.
 */
package com.ibm.jvm;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Map;

import com.sun.management.HotSpotDiagnosticMXBean;

public class Dump {

    /** Heap dump of the live objects. */
    public static void HeapDump() {
        heapDump("heapdump", true);
    }

    /** Heap dump of all objects, reachable or not. */
    public static void SystemDump() {
        // IBM's JVM writes an operating-system core dump here, but this stub writes only an hprof
        // heap file.
        heapDump("core", false);
    }

    /** Every thread's stack, as text. */
    public static void JavaDump() {
        try {
            PrintWriter out = new PrintWriter(new FileWriter(fileName("javacore", "txt")));
            Iterator threads = Thread.getAllStackTraces().entrySet().iterator();
            while (threads.hasNext()) {
                Map.Entry entry = (Map.Entry) threads.next();
                Thread thread = (Thread) entry.getKey();
                out.println("\"" + thread.getName() + "\" " + thread.getState());
                StackTraceElement[] stack = (StackTraceElement[]) entry.getValue();
                for (int i = 0; i < stack.length; i++) {
                    out.println("\tat " + stack[i]);
                }
                out.println();
            }
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void heapDump(String prefix, boolean live) {
        try {
            ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(fileName(prefix, "hprof"), live);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String fileName(String prefix, String extension) {
        return prefix + "." + System.currentTimeMillis() + "." + System.nanoTime() + "." + extension;
    }
}
