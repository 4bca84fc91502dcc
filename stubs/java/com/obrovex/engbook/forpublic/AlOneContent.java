package com.obrovex.engbook.forpublic;

/**
 * Stand-in for the embedded book engine, written from its callers: an entry of the table of
 * contents.
 */
public class AlOneContent {
    public String name;
    /** Nesting level, 0 at the top. */
    public int iType;
    public int positionS;
    /** Page (500-position block) of positionS, counted from 1. */
    public int pageNum;

    public AlOneContent(String name, int iType, int positionS) {
        this.name = name;
        this.iType = iType;
        this.positionS = positionS;
        this.pageNum = positionS / 500 + 1;
    }
}
