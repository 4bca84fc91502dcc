package com.obrovex.engbook.level1;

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

    public void close() {
        if (parent != null) parent.close();
    }
}
