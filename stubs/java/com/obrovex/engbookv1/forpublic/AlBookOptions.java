package com.obrovex.engbookv1.forpublic;

/**
<<<<<<< HEAD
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
=======
 * Stand-in for the old version of the embedded book engine, which the app only uses to migrate the
 * positions saved by it; the old engine is not here: how a book is opened.
 */
public class AlBookOptions {
    public boolean noUseCover;
    public int codePage;
    public int codePageDefault;
    public int formatOptions;
    public int readPosition;
    public AlFileDecrypt decryptObj;
>>>>>>> main
}
