package com.obrovex.engbook.forpublic;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the embedded book engine, written from its callers: properties of a book.
 */
public class AlBookProperties {
    public String title = null;
    public List<String> authors = new ArrayList<>();
    /** Table of contents, ordered by position. */
    public ArrayList<AlOneContent> content = new ArrayList<>();
    /** Length of the text in positions. */
    public int size = 0;
    public byte[] coverImageData = null;
}
