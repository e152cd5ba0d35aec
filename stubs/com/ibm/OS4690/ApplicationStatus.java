/*
 * Stand-in for the IBM 4690 OS Java API, written from this project's calls; not IBM's code.
 * The controller or terminal status, read from the system properties os4690.<name>:
 * store, controller, terminal, decimals, online, environment.
 */
package com.ibm.OS4690;

public class ApplicationStatus {

    static String setting(String name, String defaultValue) {
        return System.getProperty("os4690." + name, defaultValue);
    }

    public String getStoreNumber() {
        return setting("store", "1");
    }

    public String getControllerId() {
        return setting("controller", "CC");
    }

    public String getStoreControllerId() {
        return getControllerId();
    }

    public String getTerminalNumber() {
        return setting("terminal", "0");
    }

    public char getNumberOfDigitsAfterDecimal() {
        return setting("decimals", "2").charAt(0);
    }

    public boolean isTerminalOnLine() {
        return Boolean.valueOf(setting("online", "true")).booleanValue();
    }

    public char getApplicationEnvironment() {
        return setting("environment", "0").charAt(0);
    }
}
