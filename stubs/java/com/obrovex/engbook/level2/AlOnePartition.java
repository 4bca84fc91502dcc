package com.obrovex.engbook.level2;

import java.util.ArrayList;

/**
 * Stand-in for the embedded book engine, written from its callers: a part of a book that is parsed
 * on its own (a file of a book made of several files).
 */
public class AlOnePartition {
    public final ArrayList<AlOneParagraph> par0 = new ArrayList<>();
    public int start_size;
    public int length;
    public StringBuilder fileName = new StringBuilder();
    public boolean complete;
    public int start_par;
}
