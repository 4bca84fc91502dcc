package com.zalratec.books.gui.views.reader.vertical;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.Interpolator;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.BookViewer;
import com.zalratec.books.gui.views.reader.InterpolatingScrollCloser;
import com.zalratec.books.gui.views.reader.PageDrawer;
import com.zalratec.books.gui.views.reader.ScrollCloser;
import com.zalratec.books.gui.views.reader.TouchPoint;

/**
 * Drawer for vertical scrolling pager.
 */
public class VerticalScrollPageDrawer extends PageDrawer {
    // Log cat. tag.
    @SuppressWarnings("unused")
    private static final String TAG = "VerticalScrollPageDrawer";

    // Temp rect objects.
    private final Rect sourceRect = new Rect();
    private final Rect destRect = new Rect();

    /**
     * Blank space allowed below the last page when dragging up with no next page, in pixels. With
     * 75 and 20 px of free space the page follows the finger up to yOffset -55, then stays at 20 -
     * 75 = -55. A value of 0 or less disables this.
     */
    private int scrollThreshold = 75;

    public VerticalScrollPageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer, @Nullable Interpolator interpolator) {
        // A null interpolator selects the plain ScrollCloser; otherwise the interpolating one
        // drives the finishing animation.
        super(book, bookViewer, interpolator == null ? new ScrollCloser(book, bookViewer)
                : new InterpolatingScrollCloser(book, bookViewer, interpolator));
    }

    /**
     * Draws current state of the book view on a Canvas given.
     *
     * @param canvas           Canvas to be drawn on.
     * @param paint            Paint object.
     * @param currentPageBitmap Bitmap of the current page.
     * @param touchPoint       Configuration of last touch event.
     */
    @Override
    public void onDraw(@NonNull final Canvas canvas, @NonNull final Paint paint,
                       @NonNull final AlBitmap currentPageBitmap, @NonNull final TouchPoint touchPoint) {
        // Offsets are measured against the visible content height, not the full view height.
        final int viewHeight = bookViewer.getVisibleContentHeight();
        final int viewWidth = bookViewer.getWidth();
        if (scrollCloser.isWorking()) {
            // Draw scroll animation with finishing pages.
            scrollCloser.recalculate();
            if (scrollCloser.isWorkWithNext()) {
                // Work with the next page.
                final int prevPageTrailSpace = currentPageBitmap.freeSpaceAfterPage;
                // The sign of the closer's point decides which neighbour is shown. A positive
                // value scrolls toward the next page, zero or negative toward the previous one.
                final int nextPageOffset = scrollCloser.getCurrentPoint();
                // Determine if we should display prev or next page.
                final boolean isShowNextPage = nextPageOffset > 0;
                final AlBitmap nextPageBitmap;
                // Prepare prev or next page.
                if (isShowNextPage) {
                    prepareNextPage();
                    nextPageBitmap = nextPage;
                } else {
                    preparePrevPage();
                    nextPageBitmap = prevPage;
                }
                // With no neighbour the current page is only shifted. Source and destination rects
                // copy just the top viewWidth x viewHeight part of the bitmap.
                if (nextPageBitmap == null) {
                    // There are no other pages, draw current page.
                    sourceRect.top = 0;
                    sourceRect.left = 0;
                    sourceRect.right = viewWidth;
                    sourceRect.bottom = viewHeight;
                    destRect.left = 0;
                    destRect.right = viewWidth;
                    destRect.top = -nextPageOffset;
                    destRect.bottom = destRect.top + viewHeight;
                    canvas.drawBitmap(currentPageBitmap.bmp, sourceRect, destRect, paint);
                } else {
                    // Draw next page on the bottom and then current page on the top with offset given.
                    final int nextPageBottom = viewHeight - nextPageOffset - prevPageTrailSpace;
                    if (nextPageBottom < 0) {
                        // Draw simple next page.
                        canvas.drawBitmap(nextPageBitmap.bmp, 0, 0, paint);
                    } else {
                        // Draw trail of the next page and top of the current page.
                        // Draw next page first.
                        if (isShowNextPage) {
                            canvas.drawBitmap(nextPageBitmap.bmp, 0, nextPageBottom, paint);
                        } else {
                            // The previous page is placed so that its text ends where the current
                            // page begins. With offset -300, height 1000 and 50 px free space it
                            // is drawn at -650, so its text ends at 300.
                            canvas.drawBitmap(nextPageBitmap.bmp, 0, -nextPageOffset - viewHeight + nextPageBitmap.freeSpaceAfterPage, paint);
                        }
                        // Draw current page on top of the next one.
                        sourceRect.top = 0;
                        sourceRect.left = 0;
                        sourceRect.right = viewWidth;
                        sourceRect.bottom = viewHeight;
                        destRect.left = 0;
                        destRect.right = viewWidth;
                        destRect.top = -nextPageOffset;
                        destRect.bottom = destRect.top + viewHeight;
                        // The current page is drawn last so it covers the neighbour's trailing
                        // blank area.
                        canvas.drawBitmap(currentPageBitmap.bmp, sourceRect, destRect, paint);
                    }
                }
            } else {
                // Work with the previous page.
                // Determine if we should display prev or next page.
                final int prevPageOffset = scrollCloser.getCurrentPoint();
                final boolean isShowPrevPage = prevPageOffset > 0;
                final AlBitmap nextPageBitmap;
                // Prepare prev or next page.
                if (isShowPrevPage) {
                    preparePrevPage();
                    nextPageBitmap = prevPage;
                } else {
                    prepareNextPage();
                    nextPageBitmap = nextPage;
                }
                if (nextPageBitmap == null) {
                    // There are no other pages, draw current page only.
                    canvas.drawBitmap(currentPageBitmap.bmp, 0, 0, paint);
                } else {
                    // Draw previous page on the top and then current page on the bottom with offset given.
                    final int nextPageTop = prevPageOffset;
                    final int nextPageTrailSpace = nextPageBitmap.freeSpaceAfterPage;
                    // When positive, the previous page's text fills the whole view. The previous
                    // page is pinned at 0 and the current page sits right under its text, so the
                    // pair cannot move further down.
                    if (nextPageTop - viewHeight + nextPageTrailSpace > 0 && isShowPrevPage) {
                        canvas.drawBitmap(nextPageBitmap.bmp, 0, 0, paint);
                        canvas.drawBitmap(currentPageBitmap.bmp, 0, viewHeight - nextPageTrailSpace, paint);
                    } else {
                        // Draw trail of the next page and top of the current page.
                        // Draw next page first.
                        if (isShowPrevPage) {
                            // The previous page's text ends exactly at prevPageOffset, where the
                            // current page is drawn below.
                            canvas.drawBitmap(nextPageBitmap.bmp, 0, nextPageTop - viewHeight + nextPageTrailSpace, paint);
                        } else {
                            // Here the offset is zero or negative, so the next page is drawn right
                            // after the current page's text.
                            canvas.drawBitmap(nextPageBitmap.bmp, 0, nextPageTop + viewHeight - currentPageBitmap.freeSpaceAfterPage, paint);
                        }
                        // Draw current page on top of the next one.
                        canvas.drawBitmap(currentPageBitmap.bmp, 0, prevPageOffset, paint);
                    }
                }
            }
            // A refresh is queued after 1 ms while the closer reports the animation unfinished,
            // which keeps frames coming.
            if (!scrollCloser.switchPageOnAnimationFinish()) {
                // Queue next refresh operation.
                postInvalidateDelayed(1);
            }
        } else if (touchPoint.isSwipingY) {
            // Finger travel since the swipe start, less offsetY. Positive means a drag down, which
            // reveals the previous page.
            final int yOffset = touchPoint.last_y - touchPoint.start_y - touchPoint.offsetY;
            if (yOffset >= 0) {
                // Try to scroll previous page down.
                preparePrevPage();
                if (prevPage == null) {
                    // There are no previous page, just draw current one.
                    canvas.drawBitmap(currentPageBitmap.bmp, 0, 0, paint);
                    // At the first page the swipe is cancelled instead of showing blank space
                    // above it.
                    stopAnyScroll(touchPoint);
                } else {
                    // Draw previous page first, then the current page below it.
                    final int trailingSpace = prevPage.freeSpaceAfterPage;
                    // Places the previous page's text end at yOffset. With height 1000, 100 px
                    // trailing space and yOffset 300 it is -600. Above 0 the previous page already
                    // fills the view, so both pages are pinned.
                    final int leadingSpace = yOffset - viewHeight + trailingSpace;
                    if (leadingSpace > 0) {
                        // Draw two pages.
                        canvas.drawBitmap(prevPage.bmp, 0, 0, paint);
                        canvas.drawBitmap(currentPageBitmap.bmp, 0, viewHeight - trailingSpace, paint);
                    } else {
                        // Draw trailing space of the previous page and top of the current page.
                        canvas.drawBitmap(prevPage.bmp, 0, leadingSpace, paint);
                        canvas.drawBitmap(currentPageBitmap.bmp, 0, yOffset, paint);
                    }
                }
            } else {
                // yOffset < 0
                // Try to scroll next page up.
                final int currentPageTrailingSpace = currentPageBitmap.freeSpaceAfterPage;
                prepareNextPage();
                if (nextPage == null) {
                    // There are no next page, just draw current one.
                    if (scrollThreshold > 0 && currentPageBitmap.freeSpaceAfterPage <= scrollThreshold) {
                        // Scroll up until blank threshold reached.
                        if (currentPageBitmap.freeSpaceAfterPage - yOffset <= scrollThreshold) {
                            sourceRect.top = 0;
                            sourceRect.left = 0;
                            sourceRect.right = viewWidth;
                            sourceRect.bottom = viewHeight;
                            destRect.left = 0;
                            destRect.right = viewWidth;
                            destRect.top = yOffset;
                            destRect.bottom = destRect.top + viewHeight;
                            canvas.drawBitmap(currentPageBitmap.bmp, sourceRect, destRect, paint);
                        } else {
                            canvas.drawBitmap(currentPageBitmap.bmp, 0,
                                    currentPageBitmap.freeSpaceAfterPage - scrollThreshold, paint);
                        }
                    } else {
                        canvas.drawBitmap(currentPageBitmap.bmp, 0, 0, paint);
                    }
                } else {
                    // Draw next page first, then the current page over it.
                    final int leadingSpace = yOffset + viewHeight - currentPageTrailingSpace;
                    if (leadingSpace < 0) {
                        // Draw full next page.
                        canvas.drawBitmap(nextPage.bmp, 0, 0, paint);
                    } else {
                        // Draw leading space of the next page and bottom of the current page.
                        canvas.drawBitmap(nextPage.bmp, 0, leadingSpace, paint);
                        sourceRect.top = 0;
                        sourceRect.left = 0;
                        sourceRect.right = viewWidth;
                        sourceRect.bottom = viewHeight;
                        destRect.left = 0;
                        destRect.right = viewWidth;
                        destRect.top = yOffset;
                        destRect.bottom = destRect.top + viewHeight;
                        canvas.drawBitmap(currentPageBitmap.bmp, sourceRect, destRect, paint);
                    }
                }
            }
        } else {
            // Neither animating nor swiping: the current page is drawn unshifted.
            canvas.drawBitmap(currentPageBitmap.bmp, 0, 0, paint);
        }
    }
}
