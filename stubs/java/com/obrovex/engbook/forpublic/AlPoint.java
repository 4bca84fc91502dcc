package com.obrovex.engbook.forpublic;

/**
 * Stand-in for the embedded book engine, written from its callers: a point on the page with the
 * height of its line.
 */
public class AlPoint {
    public int x;
    public int y;
    public int height;

    public AlPoint(int x, int y, int height) {
        this.x = x;
        this.y = y;
        this.height = height;
    }
}
