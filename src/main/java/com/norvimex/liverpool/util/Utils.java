/*
 * Static helpers for code that may run on the 4690 operating system or elsewhere. The
 * platform-aware methods call runsInOS4690 and runsInTerminal to choose between the terminal
 * status API, the controller status API and a fixed fallback, and they read store, terminal and
 * controller identifiers and decimal settings that way. The remaining helpers work on raw byte
 * records: hex dumps, little-endian integers, range comparison, splitting quoted comma lists and
 * colon-separated fields. process4690Command runs a shell command through the 4690 runtime or the
 * standard one and collects its non-empty output lines.
 */
package com.norvimex.liverpool.util;

import com.ibm.OS4690.ControllerApplicationServices;
import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.Runtime4690;
import com.ibm.OS4690.TerminalApplicationServices;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utilerias Genericas
 * 
 * Utilerias Genericas para el manejo de objetos
 * 
 */
public class Utils {

    private static Logger logger = Logger.getLogger(Utils.class);

    public static boolean runsInTerminal() {
        // The platform check comes first so the 4690 terminal API is only queried when actually
        // running on 4690.
        if (!runsInOS4690()) {
            return false; // No se ejecuta en sistema 4690
        }
        return (com.ibm.OS4690.TerminalApplicationServices.isTerminal()); // Se evalua si ejecuta en terminal
    }

    public static Integer getTerminal() {
        try {
            if (runsInTerminal()) { // se evalua si se ejecuta en un sistema 4690
                // y si es una terminal
                String term = com.ibm.OS4690.TerminalApplicationServices.getTerminalStatus().getTerminalNumber();
                // The terminal number is parsed as decimal; a non-numeric value throws and ends in
                // the null return below. Zero means "not a terminal" (controller or another OS),
                // while null means the lookup failed.
                return (new Integer(term));
            } else
                return (new Integer(0));
        } catch (com.ibm.OS4690.FlexosException e) {
            logger.error("Error obteniendo terminal: " + e, e);
        } catch (Exception e) {
            logger.error("Error obteniendo terminal: " + e, e);
        }
        return (null);
    }

    public static String storeID(String storeID) {
        // Off 4690 the caller's value is passed back unchanged; on 4690 it is ignored and the
        // store number comes from terminal or controller status, with null on any exception.
        if (!runsInOS4690())
            return (storeID);
        try {
            if (runsInTerminal()) {
                return (com.ibm.OS4690.TerminalApplicationServices.getTerminalStatus().getStoreNumber());
            } else
                return (com.ibm.OS4690.ControllerApplicationServices.getControllerStatus().getStoreNumber());
        } catch (Exception e) {
            return (null);
        }
    }

    public static int systemCents() {
        if (!runsInOS4690())
            return (2);
        try {
            if (runsInTerminal()) {
                // The digit count is reported as a character code, so subtracting '0' turns '2'
                // into 2. Off 4690 the default is 2; a failure gives 0.
                return (com.ibm.OS4690.TerminalApplicationServices.getTerminalStatus().getNumberOfDigitsAfterDecimal() - '0');
            } else
                return (com.ibm.OS4690.ControllerApplicationServices.getControllerStatus().getNumberOfDigitsAfterDecimal() - '0');
        } catch (Exception e) {
            return (0);
        }
    }

    public static byte toHex(byte n) {
        // Expects a nibble from 0 to 15; 10 to 15 map to 'A' to 'F', so 11 becomes 'B'.
        if (n < 10)
            return ((byte) ('0' + n));
        return ((byte) ('A' + (n - 10)));
    }

    public static String buffToHex(byte[] buff, int offset, int len) {
        // The length is clipped to the bytes left after the offset, so a too-large len dumps only
        // to the end of the buffer.
        if (len > buff.length - offset)
            len = buff.length - offset;
        byte[] ret = new byte[len * 2];
        byte l, h;
        for (int i = 0; i < len; i++) {
            l = (byte) ((buff[i + offset]) & 0x0f);
            // The shift sign-extends a negative byte, and the mask removes that: (byte)0xF0 gives
            // 15. The high nibble is written first, so 0x3C becomes "3C".
            h = (byte) ((buff[i + offset] >> 4) & 0x0f);
            ret[i * 2] = toHex(h);
            ret[i * 2 + 1] = toHex(l);
        }
        return (new String(ret));
    }

    public static String pad0(String txt, int len) {
        String pad = "";
        // Text longer than len keeps its rightmost len characters, "12345" with 3 gives "345";
        // shorter text is left-padded, "7" with 3 gives "007".
        if (txt.length() > len)
            return (txt.substring(txt.length() - len));
        while ((pad.length() + txt.length()) < len)
            pad += "0";
        return (pad + txt);
    }

    public static boolean buffCompare(byte[] buff1, int off1, byte[] buff2, int off2, int len) {
        // Ranges that run past either array give false rather than an index exception.
        if (buff1.length < off1 + len)
            return (false);
        if (buff2.length < off2 + len)
            return (false);
        for (int i = 0; i < len; i++)
            if (buff1[i + off1] != buff2[i + off2])
                return (false);
        return (true);
    }

    public static int getInt(byte[] buff, int offset, int len) {
        int n = 0;
        for (int i = 0; i < len; i++)
            n = n | ((buff[i + offset] & 0xff) << (8 * i)); // convertir a enteros
        return (n);
    }

    public static void setInt(int value, byte[] buff, int offset, int len) {
        int n = value;
        for (int i = 0; i < len; i++) {
            // Mirror of getInt; a len below 4 drops the high bytes, so 0x12345 with len 2 writes
            // 0x45, 0x23.
            buff[i + offset] = (byte) (n & 0xff);
            n = n >> 8;
        }
    }

    public static boolean runsInOS4690() {
        String os, version;

        os = System.getProperty("os.name");

        // An os.name containing "4690" marks the native system; otherwise the 4690 version
        // property alone also counts as 4690, which runInOS4690Linux uses to tell the two apart.
        if (os.indexOf("4690") >= 0)
            return (true);

        version = System.getProperty("com.ibm.OS4690.os.version");

        if (version != null)
            return (true);

        return (false);
    }

    public static boolean runInOS4690Linux() {

        String os;

        if (!runsInOS4690())
            return (false);

        os = System.getProperty("os.name");

        // True only when 4690 was detected through the version property and not through os.name.
        if (os.indexOf("4690") >= 0)
            return (false);
        return (true);
    }

    public static List getStrings(byte rec[]) {
        int start;
        List list;

        // The record must start with a quote and end with quote, CR, LF; anything else gives null.
        if (rec[0] != '\"' || rec[rec.length - 3] != '\"' || rec[rec.length - 2] != '\r' || rec[rec.length - 1] != '\n') {
            return (null);
        }

        list = new ArrayList();

        // Turning the CR into a comma ends the last field like the others, so the loop needs no
        // special case; the caller's array is changed. For "AB","C" plus CR LF the result is AB
        // and C.
        rec[rec.length - 2] = ',';
        start = 0;

        for (int i = 0; i < rec.length; i++) {
            if (rec[i] == ',') {
                // Each field must be at least the two quotes and quoted at both ends, or the whole
                // record is rejected.
                if (i - start < 2)
                    return (null);
                if (rec[start] != '\"' || rec[i - 1] != '\"')
                    return (null);
                ByteArrayOutputStream st = new ByteArrayOutputStream();
                // Copies only the bytes between the quotes.
                st.write(rec, start + 1, i - start - 2);
                list.add(st);
                start = i + 1;
            }
        }
        return (list);
    }

    public static List getFields(byte data[]) {
        int start;
        ByteArrayOutputStream fld;
        List list;

        list = new ArrayList();

        start = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == ':') {
                fld = new ByteArrayOutputStream();
                fld.write(data, start, i - start);
                list.add(fld);
                start = i + 1;
            }
        }
        // A final field is always added, empty when data ends with ':' or is empty, so n colons
        // yield n+1 fields: "a::b" gives a, empty, b.
        fld = new ByteArrayOutputStream();
        if (start < data.length)
            fld.write(data, start, data.length - start);
        list.add(fld);
        return (list);
    }

    /**
     * 
     * @param command
     *            command executed
     * @param output
     *            list of String retorno de la ejecucion
     * @return exit code of the command, or -1 on error
     */
    public static int process4690Command(String command, List output) {
        String buff;
        Process proc;
        BufferedReader out;
        int ret;

        try {
            logger.debug("process command:" + command);
            // The 4690 Linux variant uses the 4690 runtime to start commands; every other case
            // uses the standard Java runtime.
            if (runInOS4690Linux()) {
                proc = Runtime4690.getRuntime().exec(command);
            } else {
                proc = Runtime.getRuntime().exec(command);
            }

            logger.debug("wait for completion...");
            out = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            // Output is read before waiting for the end, so a command whose output is larger than
            // the pipe buffer doesn't block. Empty lines are left out of the output list.
            while ((buff = out.readLine()) != null) {
                logger.debug("output:[" + buff + "]");
                if (buff.length() > 0)
                    output.add(buff);
            }
            // Called only after standard output has been drained.
            proc.waitFor();
            ret = proc.exitValue();
            logger.debug("ret= " + ret);
            proc.destroy();
            return (ret);
        } catch (Exception e) {
            // Any failure is logged and reported as -1.
            logger.info("process command [" + command + "] Error ", e);
            return (-1);
        }
    }

    public static String controllerId() {

        String controllerID = "";
        // Off 4690 the result is an empty string; a status failure gives null instead.
        if (runsInOS4690()) {
            try {
                if (runsInTerminal()) { // se evalua si se ejecuta en un sistema 4690
                    // y si es una terminal
                    controllerID = com.ibm.OS4690.TerminalApplicationServices.getTerminalStatus().getStoreControllerId();
                } else {
                    controllerID = com.ibm.OS4690.ControllerApplicationServices.getControllerStatus().getControllerId();
                }
            } catch (Exception e) {
                return (null);
            }
        }
        return (controllerID);
    }

    public static boolean isTerminalOnLine() {

        if (runsInOS4690()) {
            try {
                // Only an explicit off-line report gives false; off 4690 or after a
                // FlexosException the terminal counts as on-line.
                if (!TerminalApplicationServices.getTerminalStatus().isTerminalOnLine()) {
                    return (false);
                }
            } catch (FlexosException e) {
                logger.error("Error isTerminalOnLine: " + e, e);
            }
        }
        return (true);
    }
}
