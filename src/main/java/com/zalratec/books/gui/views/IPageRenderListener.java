/*
 * Single no-argument callback, onPagesRendered, for listeners of page rendering.
 */
package com.zalratec.books.gui.views;

public interface IPageRenderListener {
    void onPagesRendered();
}
