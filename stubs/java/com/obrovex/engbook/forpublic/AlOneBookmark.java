package com.obrovex.engbook.forpublic;

/**
 * Stand-in for the embedded book engine, written from its callers: a marked range of the text.
 */
public class AlOneBookmark {
    public int pos_start;
    /** End of the range (exclusive). */
    public int pos_end;
    public EngBookMyType.TAL_BOOKMARK_TYPE tp;
    public String text;
    public EngBookMyType.TAL_BOOKMARK_COLOR color;
}
