package com.obrovex.engbook.forpublic;

/**
 * Stand-in for the embedded book engine, written from its callers: where the current page lies.
 */
public class AlCurrentPosition {
    public int readPositionStart = 0;
    /** Last position on the page (inclusive). */
    public int readPositionEnd = 0;
    /** Pages are blocks of 500 positions, counted from 1. */
    public int pageCurrent = 0;
    public int pageCount = 0;
    public boolean isFirstPage = false;
    public boolean isLastPage = false;
    public boolean haveProblem = false;
}
