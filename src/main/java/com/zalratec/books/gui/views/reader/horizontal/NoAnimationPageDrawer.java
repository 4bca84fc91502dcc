/*
 * Page drawer that only copies the current page bitmap to the canvas at the origin and ignores
 * touch state. It still creates and owns a ScrollCloser on the book and viewer for callers that
 * ask for one.
 */
package com.zalratec.books.gui.views.reader.horizontal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.BookViewer;
import com.zalratec.books.gui.views.reader.IPageDrawer;
import com.zalratec.books.gui.views.reader.ScrollCloser;
import com.zalratec.books.gui.views.reader.TouchPoint;

public class NoAnimationPageDrawer implements IPageDrawer {

	private ScrollCloser closer;

	public NoAnimationPageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer) {
		closer = new ScrollCloser(book, bookViewer);
	}


	@Override
	public void onDraw(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap alBitmap,
					   @NonNull TouchPoint touchPoint) {
		canvas.drawBitmap(alBitmap.bmp, 0, 0, paint);
	}

	@Override
	public void clearCachedPages() {
		// nothing
	}

	@Override
	@NonNull
	public ScrollCloser getScrollCloser() {
		return closer;
	}

	@Override
	public void free() {
		closer.free();
		closer = null;
	}
}
