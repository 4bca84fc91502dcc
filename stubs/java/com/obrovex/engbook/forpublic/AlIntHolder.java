package com.obrovex.engbook.forpublic;

/**
 * Stand-in for the embedded book engine, written from its callers: an int passed by reference.
 */
public class AlIntHolder {
    public int value;

    public AlIntHolder(int value) {
        this.value = value;
    }
}
