package com.obrovex.engbookv1.forpublic;

/**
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
}
