/*
 * Receives reader interactions: footnote and link taps, image long taps, text selection with
 * coordinates and text range, quote hit tests and selection clearing. BookViewer wraps it in a tap
 * handler chosen by the tap interaction mode.
 */
package com.zalratec.books.gui.views.reader;

import android.support.annotation.NonNull;

public interface ITapEventDelegate {
    void onFootnoteTapped(@NonNull final String footnote);

    void onExternalLinkTapped(@NonNull final String link);

    void onImageLongTap(@NonNull final String imageSource);

    void onTextSelected(@NonNull String startTagName,
                        @NonNull String endTagName,
                        int startX,
                        int startY,
                        int endX,
                        int endY,
                        int textStart,
                        int textEnd,
                        boolean quotesAvailable);

    boolean checkIfQuoteTapped(int position);

    void onTextSelectionCleared(@NonNull final String tagName);
}
