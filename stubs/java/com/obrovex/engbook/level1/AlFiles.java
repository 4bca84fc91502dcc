package com.obrovex.engbook.level1;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the embedded book engine, written from its callers: the bytes of a book, read by
 * position. A file found inside another one (an archive entry, a compound-file stream) reads
 * through its parent.
 */
public abstract class AlFiles {

    /** The file this one lies in, or null. */
    public AlFiles parent = null;

    protected int size = 0;

    /** The name of the book file. */
    protected String fileName = "";

    public int getSize() {
        return size;
    }

    public String getFileName() {
        return fileName;
    }

    /** Reads up to len bytes from pos into dst[0..len); returns the count read. */
    public int getByteBuffer(int pos, byte[] dst, int len) {
        return getByteBuffer(pos, dst, 0, len);
    }

    /** Reads up to len bytes from pos into dst[off..off+len); returns the count read. */
    public abstract int getByteBuffer(int pos, byte[] dst, int off, int len);

    /** The read cursor of b() and d(). */
    protected int a = 0;

    /** The size (the Kotlin readers' name for it). */
    protected int getC() {
        return size;
    }

    /** The little-endian 16-bit value at the cursor; the cursor moves past it. */
    protected char b() {
        byte[] two = new byte[2];
        getByteBuffer(a, two, 2);
        a += 2;
        return (char) ((two[0] & 0xff) | ((two[1] & 0xff) << 8));
    }

    /** The little-endian 32-bit value at the cursor; the cursor moves past it. */
    protected int d() {
        byte[] four = new byte[4];
        getByteBuffer(a, four, 4);
        a += 4;
        return (four[0] & 0xff) | ((four[1] & 0xff) << 8) | ((four[2] & 0xff) << 16) | ((four[3] & 0xff) << 24);
    }

    /** The code page of the bytes when the file knows it (such as 65001 or 1200), else -1. */
    public int getCodePage() {
        return -1;
    }

    /** The book's title when the file itself tells it (MOBI, DOC), else null. */
    public String getTitle() {
        return null;
    }

    /** The book's authors when the file itself tells them. */
    public List<String> getAuthors() {
        return new ArrayList<>();
    }

    /** The book's genres when the file itself tells them. */
    public List<String> getGanres() {
        return new ArrayList<>();
    }

    /** The number of the cover among the file's images, or -1. */
    public int getCover() {
        return -1;
    }

    /** The bytes of an image kept in the file by that name, or null. */
    public byte[] getImage(String name) {
        return null;
    }

    public void close() {
        if (parent != null) parent.close();
    }
}
