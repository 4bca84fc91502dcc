/*
 * Callbacks through which BookViewer.onDraw reports a null page bitmap, the engine's problem flag,
 * or a caught exception.
 */
package com.zalratec.books.gui.views.reader;

import android.support.annotation.NonNull;

public interface IDrawErrorHandler {
    void onHaveProblemsFlagRaised();
    void onNullCurrentPageBitmapError();
    void onCaughtException(@NonNull Exception ex);
}
