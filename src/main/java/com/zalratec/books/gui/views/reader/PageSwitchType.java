/*
 * Enumerates the page-switch styles a reader view can be configured with.
 */
package com.zalratec.books.gui.views.reader;

public enum PageSwitchType {
    HORIZONTAL_THUMB_NEXT_PAGE_ABOVE_CURRENT,
    HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT,
    HORIZONTAL_THUMB_MOVE_BOTH_PAGES,
    VERTICAL_TEXT_SCROLL,
    NO_ANIMATION
}
