package com.obrovex.engbook.unicode;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Stand-in for the embedded book engine, written from its callers: code page tables, taken from
 * the Java charsets instead of built-in tables.
 */
public final class AlUnicode {

    private static final HashMap<Integer, char[]> singleByte = new HashMap<>();
    private static final HashMap<Integer, char[]> doubleByte = new HashMap<>();

    private AlUnicode() {
    }

    public static boolean isLetterOrDigit(char ch) {
        return Character.isLetterOrDigit(ch);
    }

    /** Java name of a Windows code page number; null when unknown. */
    public static String charsetName(int cp) {
        switch (cp) {
            case 65001: return "UTF-8";
            case 1200: return "UTF-16LE";
            case 1201: return "UTF-16BE";
            case 866: return "IBM866";
            case 20866: return "KOI8-R";
            case 21866: return "KOI8-U";
            case 932: return firstSupported("windows-31j", "Shift_JIS");
            case 936: return firstSupported("GBK", "GB18030");
            case 949: return firstSupported("x-windows-949", "EUC-KR");
            case 950: return firstSupported("x-windows-950", "Big5");
            default:
                if (cp >= 1250 && cp <= 1258) return "windows-" + cp;
                if (cp > 28590 && cp < 28606) return "ISO-8859-" + (cp - 28590);
                return null;
        }
    }

    private static String firstSupported(String... names) {
        for (String name : names) {
            if (Charset.isSupported(name)) return name;
        }
        return null;
    }

    /**
     * The chars of the bytes 0x80..0xff in a single-byte code page (windows-1252 for an unknown
     * one).
     */
    public static synchronized char[] getDataCP(int cp) {
        char[] table = singleByte.get(cp);
        if (table == null) {
            String name = charsetName(cp);
            if (name == null || !Charset.isSupported(name)) name = "windows-1252";
            byte[] bytes = new byte[128];
            for (int i = 0; i < 128; i++) bytes[i] = (byte) (0x80 + i);
            table = new String(bytes, Charset.forName(name)).toCharArray();
            if (table.length != 128) table = new String(bytes, Charset.forName("ISO-8859-1")).toCharArray();
            singleByte.put(cp, table);
        }
        return table;
    }

    /** The char of a lead and trail byte in a double-byte code page; 0 when it has none. */
    static synchronized char getDoubleByteChar(int cp, char lead, char trail) {
        char[] table = doubleByte.get(cp);
        if (table == null) {
            table = new char[65536];
            java.util.Arrays.fill(table, '\uffff');
            doubleByte.put(cp, table);
        }
        int index = ((lead & 0xff) << 8) | (trail & 0xff);
        if (table[index] == '\uffff') {
            String name = charsetName(cp);
            char ch = 0;
            if (name != null) {
                String s = new String(new byte[] {(byte) lead, (byte) trail}, Charset.forName(name));
                if (s.length() == 1 && s.charAt(0) != '\ufffd') ch = s.charAt(0);
            }
            table[index] = ch;
        }
        return table[index];
    }
}
