/*
 * Enumerates screen orientation choices: automatic rotation, fixed portrait, fixed landscape.
 */
package com.zalratec.books.gui.views.reader;

public enum ScreenRotateMode {
    AUTOROTATE,
    PORTRAIT,
    LANDSCAPE
}
