package com.obrovex.engbookv1.forpublic;

/**
 * Stand-in for the old version of the embedded book engine, which the app only uses to migrate the
 * positions saved by it; the old engine is not here: the source of a book's bytes, which the app's subclass supplies.
 */
public class AlFileDecrypt {
    protected int size = 0;
    protected int pos = 0;

    /** @return 0 when the file is open */
    public int realOpen(String fileName) {
        return -1;
    }

    public int read(byte[] dst, int start, int cnt) {
        return -1;
    }

    public void close() {
    }

    public String getOutFileExt() {
        return null;
    }
}
