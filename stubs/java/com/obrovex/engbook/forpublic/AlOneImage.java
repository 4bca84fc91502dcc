package com.obrovex.engbook.forpublic;

/**
 * Stand-in for the embedded book engine, written from its callers: the bytes of an image of the
 * book (empty when the book has no such image).
 */
public class AlOneImage {
    public final String name;
    public final byte[] data;

    public AlOneImage(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
