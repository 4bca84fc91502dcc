package com.zalratec.books.gui.views;

/**
 * The size of a view and its position on the screen, in pixels.
 */
public class ViewLocation {
    public final int width;
    public final int height;
    public final int offsetLeft;
    public final int offsetTop;

    public ViewLocation(int width, int height, int offsetLeft, int offsetTop) {
        this.width = width;
        this.height = height;
        this.offsetLeft = offsetLeft;
        this.offsetTop = offsetTop;
    }
}
