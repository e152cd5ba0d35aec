/*
 * Stand-in for the IBM 4690 OS Java API, written from this project's calls; not IBM's code.
 */
package com.ibm.OS4690;

public interface FilenameFilter4690 {

    boolean accept(File4690 dir, String name);
}
