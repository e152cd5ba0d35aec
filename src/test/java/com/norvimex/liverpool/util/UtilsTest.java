/*
 * Checks the byte and text helpers off a 4690: packed decimals, little-endian ints in SafUtil and
 * Utils, hex dumps and traces, zero padding, parsing of quoted strings and colon-separated fields,
 * TLOG quantity and amount formatting, shell commands, and the defaults the OS queries return.
 */
package com.norvimex.liverpool.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvimex.liverpool.files.ApplicationServicesManager;
import com.norvimex.liverpool.saf.OS4690Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void packedDecimal() {
        // Two digits per byte: 1234 becomes 0x12 0x34.
        PackedDecimal even = new PackedDecimal("1234");
        assertArrayEquals(new byte[] { 0x12, 0x34 }, even.getBytes());
        PackedDecimal odd = new PackedDecimal("12345");
        // With an odd digit count the first byte is filled with an F high nibble: 12345 becomes F1
        // 23 45.
        assertArrayEquals(new byte[] { (byte) 0xF1, 0x23, 0x45 }, odd.getBytes());
        // Reading the three bytes back skips the F nibble and yields "12345".
        assertEquals("12345", new PackedDecimal(odd.getBytes(), 0, 3).getValue());
        assertEquals(12345, new PackedDecimal(odd.getBytes(), 0, 3).getNumber());
        // A non-digit makes getNumber return -1 instead of throwing.
        assertEquals(-1, new PackedDecimal("12A").getNumber());
        byte[] buff = new byte[5];
        // Loading into 4 bytes at offset 1 right-aligns the digits and zero-fills, giving 00 01 23
        // 45; the F nibble is not copied, and buff[0] is left untouched.
        odd.load(buff, 1, 4);
        assertArrayEquals(new byte[] { 0, 0, 0x01, 0x23, 0x45 }, buff);
        assertNull(new PackedDecimal((String) null).getBytes());
    }

    @Test
    public void safUtil() {
        byte[] buff = new byte[8];
        // putInt stores the low byte first: 0x01020304 at offset 2 fills bytes 2 to 5 with 04 03
        // 02 01.
        SafUtil.putInt(buff, 2, 0x01020304);
        assertArrayEquals(new byte[] { 0, 0, 4, 3, 2, 1, 0, 0 }, buff);
        assertEquals(0x01020304, SafUtil.getInt(buff, 2));
        // A negative value round-trips, so all four bytes, sign included, are kept.
        SafUtil.putInt(buff, 0, -2);
        assertEquals(-2, SafUtil.getInt(buff, 0));
        // -2131556664 equals FlexosException.RECORD_NOT_FOUND and is not a retry error.
        assertTrue(SafUtil.isRetryError(-2131556624));
        assertFalse(SafUtil.isRetryError(-2131556664));
    }

    @Test
    public void bytesAndText() {
        byte[] data = { 0x00, 0x3C, (byte) 0xAF };
        // Two uppercase hex digits per byte.
        assertEquals("003CAF", Utils.buffToHex(data, 0, 3));
        // A length of 10 runs past the array, and the dump stops at its end: from index 1 only 3C
        // AF.
        assertEquals("3CAF", OS4690Utils.buffToHex(data, 1, 10));
        assertEquals("00042", Utils.pad0("42", 5));
        // A value longer than the width keeps its rightmost digits: "12345" at width 3 becomes
        // "345".
        assertEquals("345", Utils.pad0("12345", 3));
        // Compares 2 bytes starting at index 1 of each array; only the first byte of the second
        // array differs, and it is outside the range.
        assertTrue(Utils.buffCompare(data, 1, new byte[] { 9, 0x3C, (byte) 0xAF }, 1, 2));
        assertFalse(Utils.buffCompare(data, 0, data, 1, 1));
        // Only one byte remains from index 2, and the call returns false rather than throwing.
        assertFalse(Utils.buffCompare(data, 2, data, 0, 2));

        byte[] buff = new byte[4];
        // Also low byte first: 513 = 0x0201, so buff[1] = 1 and buff[2] = 2.
        Utils.setInt(513, buff, 1, 2);
        assertArrayEquals(new byte[] { 0, 1, 2, 0 }, buff);
        assertEquals(513, Utils.getInt(buff, 1, 2));
        // getn reads low byte first as well: {1, 2} gives 1 + 2 * 256 = 513.
        assertEquals(513, OS4690Utils.getn(new byte[] { 1, 2 }));
        assertEquals(0, OS4690Utils.getn(new byte[5]));

        // Comma-separated quoted strings ending in CRLF; the quotes are stripped.
        List strings = Utils.getStrings("\"ab\",\"c\"\r\n".getBytes());
        assertEquals("ab", strings.get(0).toString());
        assertEquals("c", strings.get(1).toString());
        assertEquals(2, strings.size());
        // An unquoted or unbalanced field makes the whole line parse to null.
        assertNull(Utils.getStrings("\"ab\",c\"\r\n".getBytes()));
        assertNull(Utils.getStrings("ab\r\n".getBytes()));

        // An empty field between two colons is kept, so "a::b" gives three fields.
        List fields = Utils.getFields("a::b".getBytes());
        assertEquals(3, fields.size());
        assertEquals("", fields.get(1).toString());
        assertEquals("b", fields.get(2).toString());

        // Each trace line starts with CRLF and the hex of its bytes in brackets.
        assertEquals("\r\n[00]", OS4690Utils.buffTrace(new byte[1], 0, 1));
        // 41 bytes are split over two bracketed lines.
        assertEquals(2, OS4690Utils.buffTrace(new byte[41], 0, 41).split("\r\n\\[").length - 1);
        // The sign and the thousands comma are dropped and the decimals padded to 2: -1,234.5
        // becomes 1234.50, then 123450.
        assertEquals("123450", OS4690Utils.tlogQty("-1,234.5", 2));
        assertEquals("1200", OS4690Utils.tlogQty("12", 2));
        // With 0 decimals the fraction is cut: "12.99" gives "12".
        assertEquals("12", OS4690Utils.tlogQty("12.99", 0));
        // tlogAmount takes its decimals from systemCents, which is 2 off a 4690.
        assertEquals("1299", OS4690Utils.tlogAmount("12.99"));
    }

    /**
     * The timeout turns a hung command into a failure instead of blocking the build.
     */
    @Test(timeout = 60000)
    public void runsCommands() {
        List output = new ArrayList();
        assertEquals(0, Utils.process4690Command("echo hola", output));
        assertEquals("hola", output.get(0));
        // more output than the pipe holds
        List lines = new ArrayList();
        // The output only arrives complete if it is drained while the process runs; all 100000
        // lines must come back.
        assertEquals(0, Utils.process4690Command("seq 1 100000", lines));
        assertEquals(100000, lines.size());
        // A command that cannot run returns -1, the same shell also providing echo and seq above.
        assertEquals(-1, Utils.process4690Command("no-such-command-here", new ArrayList()));
    }

    @Test
    public void defaultsOffA4690() {
        assertFalse(OS4690Utils.is4690());
        assertFalse(OS4690Utils.isEnhanced());
        assertFalse(Utils.runsInTerminal());
        // Off a 4690 storeID returns its argument unchanged.
        assertEquals("0042", Utils.storeID("0042"));
        assertEquals(new Integer(0), Utils.getTerminal());
        // Off a 4690 the decimal count defaults to 2.
        assertEquals(2, Utils.systemCents());
        assertEquals("", Utils.controllerId());
        // Off a 4690 the terminal counts as online.
        assertTrue(Utils.isTerminalOnLine());
        assertEquals("", ApplicationServicesManager.getStoreID());
        assertEquals("", ApplicationServicesManager.getControllerId());
        assertFalse(OS4690Utils.isTerminalController());
        // Off a 4690 logEvent must return without throwing.
        OS4690Utils.logEvent(OS4690Utils.EventCodes.ERROR_TLOG, "nada");
    }
}
