/*
 * Stand-in for the IBM 4690 OS Java API, written from this project's calls; not IBM's code.
 * It runs as a terminal when the system property os4690.terminal is set.
 */
package com.ibm.OS4690;

public class TerminalApplicationServices {

    public static boolean isTerminal() {
        return ApplicationStatus.setting("terminal", null) != null;
    }

    public static ApplicationStatus getTerminalStatus() throws FlexosException {
        return new ApplicationStatus();
    }
}
