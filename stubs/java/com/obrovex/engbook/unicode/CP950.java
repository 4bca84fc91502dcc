package com.obrovex.engbook.unicode;

/**
 * Stand-in for the embedded book engine, written from its callers: code page 950 through the Java
 * charset.
 */
public final class CP950 {

    private CP950() {
    }

    public static char getChar(char lead, char trail) {
        return AlUnicode.getDoubleByteChar(950, lead, trail);
    }
}
