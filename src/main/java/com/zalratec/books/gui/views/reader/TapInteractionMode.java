/*
 * Maps a stored integer to a mode by ordinal, so reordering the constants changes what stored
 * values mean. Unknown values fall back to ALL_INTERACTION.
 */
package com.zalratec.books.gui.views.reader;

public enum TapInteractionMode {
    NO_INTERACTION,
    ALL_INTERACTION,
    ONLY_FOOTNOTES_INTERACTION;

    public static TapInteractionMode fromInt(int value) {
        for (TapInteractionMode mode : TapInteractionMode.values()) {
            if (mode.ordinal() == value) {
                return mode;
            }
        }
        return ALL_INTERACTION;
    }
}
