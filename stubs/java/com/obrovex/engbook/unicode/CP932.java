package com.obrovex.engbook.unicode;

/**
 * Stand-in for the embedded book engine, written from its callers: code page 932 through the Java
 * charset.
 */
public final class CP932 {

    private CP932() {
    }

    public static char getChar(char lead, char trail) {
        return AlUnicode.getDoubleByteChar(932, lead, trail);
    }
}
