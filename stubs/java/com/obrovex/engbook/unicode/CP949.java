package com.obrovex.engbook.unicode;

/**
 * Stand-in for the embedded book engine, written from its callers: code page 949 through the Java
 * charset.
 */
public final class CP949 {

    private CP949() {
    }

    public static char getChar(char lead, char trail) {
        return AlUnicode.getDoubleByteChar(949, lead, trail);
    }
}
