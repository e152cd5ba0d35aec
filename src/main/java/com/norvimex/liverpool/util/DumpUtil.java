/*
 * Each static method asks the IBM JVM's Dump class to write a heap, Java or system dump.
 */
package com.norvimex.liverpool.util;

import com.ibm.jvm.Dump;

public class DumpUtil {

	public static void dumpHeap() {
		Dump.HeapDump();
	}
	
	public static void dumpCore() {
		Dump.JavaDump();
	}
	
	public static void dumpSystem() {
		Dump.SystemDump();
	}
	
}
