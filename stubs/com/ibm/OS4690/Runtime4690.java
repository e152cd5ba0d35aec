/*
 * Stand-in for the IBM 4690 OS Java API, written from this project's calls; not IBM's code.
 * Runs commands through java.lang.Runtime.
 */
package com.ibm.OS4690;

import java.io.IOException;

public class Runtime4690 {

    private static final Runtime4690 runtime = new Runtime4690();

    public static Runtime4690 getRuntime() {
        return runtime;
    }

    public Process exec(String command) throws IOException {
        return Runtime.getRuntime().exec(command);
    }
}
