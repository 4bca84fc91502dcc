package com.obrovex.engbook.forpublic;

/**
 * Stand-in for the embedded book engine, written from its callers: options for opening or scanning
 * a book.
 */
public class AlBookOptions {
    /** -1 (0xffffffff): detect the code page from the file. */
    public int codePage = -1;
    /** Used when detection finds nothing. */
    public int codePageDefault = 1251;
    public boolean needCoverData = true;
    /** Reads the book file when set; otherwise the file is read as it is. */
    public AlFileDecrypt decryptObj = null;

    private volatile boolean blocked = false;

    /** Marks the options as in use by a running open. */
    public void setBlocked() {
        blocked = true;
    }

    public void clearBlocked() {
        blocked = false;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
