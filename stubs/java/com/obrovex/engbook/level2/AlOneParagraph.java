package com.obrovex.engbook.level2;

/**
 * Stand-in for the embedded book engine, written from its callers: one paragraph of the parsed
 * text. It holds the positions [start, start + length) and came from the file bytes
 * [positionS, positionE].
 */
public class AlOneParagraph {
    public int partNum;
    public int length;
    public char[] ptext;
    public int start;
    public int positionS;
    public int positionE;
    /** AlFormat.PAR_* flags. */
    public int paragraph;
    public long prop;
    public int tableStart;
    public int tableCounter;
    public boolean haveLetter;
}
