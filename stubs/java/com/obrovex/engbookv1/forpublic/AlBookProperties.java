package com.obrovex.engbookv1.forpublic;

/**
 * Stand-in for the old version of the embedded book engine, which the app only uses to migrate the
 * positions saved by it; the old engine is not here: the properties of an open book.
 */
public class AlBookProperties {
    public int size;
}
