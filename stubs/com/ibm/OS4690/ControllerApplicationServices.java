/*
 * Stand-in for the IBM 4690 OS Java API, written from this project's calls; not IBM's code.
 */
package com.ibm.OS4690;

public class ControllerApplicationServices {

    public static ApplicationStatus getControllerStatus() throws FlexosException {
        return new ApplicationStatus();
    }

    /** Writes the event to standard error as one line. */
    public static void logError(char source, int eventNumber, int severity, int unique, byte[] data)
            throws FlexosException {
        System.err.println("4690 event source=" + source + " event=" + eventNumber + " severity=" + severity
                + " unique=" + unique + " data=" + new String(data));
    }
}
