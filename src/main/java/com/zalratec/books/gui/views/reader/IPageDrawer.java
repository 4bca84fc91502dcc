/*
 * BookViewer picks one implementation per page switch type; onDraw paints the page bitmap using
 * the shared touch point, and getScrollCloser supplies the matching touch handler.
 */
package com.zalratec.books.gui.views.reader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.obrovex.engbook.forpublic.AlBitmap;

public interface IPageDrawer {
    void onDraw(@NonNull Canvas canvas,
                @NonNull final Paint paint,
                @NonNull final AlBitmap bitmap,
                @NonNull final TouchPoint touchPoint);
    void free();
    void clearCachedPages();

    @NonNull
    ScrollCloser getScrollCloser();
}
