package com.obrovex.engbook.forpublic;

/**
 * Stand-in for the embedded book engine, written from its callers: one match of a text search.
 */
public class AlOneSearchResult {
    public int pos_start;
    /** End of the match (exclusive). */
    public int pos_end;
    /** Text around the match, with the match between the chars 22 and 23. */
    public String context;
}
