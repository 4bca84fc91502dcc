package com.obrovex.engbook.unicode;

/**
 * Stand-in for the embedded book engine, written from its callers: code page 936 through the Java
 * charset.
 */
public final class CP936 {

    private CP936() {
    }

    public static char getChar(char lead, char trail) {
        return AlUnicode.getDoubleByteChar(936, lead, trail);
    }
}
