package com.obrovex.engbookv1.forpublic;

/**
 * Stand-in for the old version of the embedded book engine, written from its callers: options for
 * opening a book, those of the new engine (whose format code this engine opens books with) and a few
 * of its own.
 */
public class AlBookOptions extends com.obrovex.engbook.forpublic.AlBookOptions {
    /** Don't read the cover. */
    public boolean noUseCover = false;
    public int formatOptions = 0;
    /** The position the open book starts at. */
    public int readPosition = 0;
}
