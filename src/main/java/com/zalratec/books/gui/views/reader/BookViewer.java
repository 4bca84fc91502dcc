/*
 * Renders the current page of a Book through a page drawer and sends touches to a touch handler,
 * both chosen by the page switch type. setBook and setPageSwitchType free the old drawer and
 * rebuild the drawer and handler pair. The handler takes the drawer's scroll closer and the same
 * TouchPoint the drawer draws with, so both work from one touch position. onDraw fetches the page
 * bitmap from the book when none is cached and keeps it until onPagesRendered, clearSelection or a
 * bottom offset change drops it; null bitmaps, engine problems and exceptions go to the optional
 * error handler. A selection survives saved state as a flag that the next draw checks against the
 * engine's selection.
 */
package com.zalratec.books.gui.views.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlCurrentPosition;
import com.obrovex.engbook.forpublic.AlPoint;
import com.zalratec.books.App;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.horizontal.DecreasingPilePageDrawer;
import com.zalratec.books.gui.views.reader.horizontal.HorizontallySwipedPagesTouchHandler;
import com.zalratec.books.gui.views.reader.horizontal.IncreasingPilePageDrawer;
import com.zalratec.books.gui.views.reader.horizontal.NoAnimationPageDrawer;
import com.zalratec.books.gui.views.reader.horizontal.NoAnimationPageSwitchTouchHandler;
import com.zalratec.books.gui.views.reader.horizontal.SliderPageDrawer;
import com.zalratec.books.gui.views.reader.vertical.SimpleInfiniteScrollTouchHandler;
import com.zalratec.books.gui.views.reader.vertical.VerticalScrollPageDrawer;

import unnamed.DelegatingTapHandler;
import unnamed.FootnoteTapEventHandler;
import unnamed.NoOpTapEventHandler;

public class BookViewer extends View implements IBookViewerControl {
    private static final String TAG = "BookViewer";

    @Nullable
    Book currentBook = null;
    @Nullable
    private AlBookEng bookEngine = null;
    @Nullable
    private IPageDrawer pageDrawer;
    /**
     * Decides both the drawer class and the touch handler class in rebuildPageDrawerAndHandler; it
     * also decides whether bottomOffset reduces the visible height.
     */
    @NonNull
    private PageSwitchType pageSwitchType = PageSwitchType.HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT;
    @Nullable
    private OnPageTouchEventHandler touchEventHandler;
    /**
     * One instance for the view's lifetime. It is passed to every drawer's onDraw and to each new
     * touch handler, so drawer and handler keep sharing it across rebuilds.
     */
    private final TouchPoint touchPoint = new TouchPoint();

    /**
     * Cached page image; null makes the next onDraw ask the book for the page again.
     */
    @Nullable
    private AlBitmap currentPageBitmap;
    private final Paint paint = new Paint();
    private final Paint outlinePaint = new Paint();

    /**
     * Subtracted from the view height only in VERTICAL_TEXT_SCROLL mode.
     */
    private int bottomOffset;

    @Nullable
    IOnTouchEventListener touchListener;
    @Nullable
    private ITapEventDelegate tapEventDelegate;

    @NonNull
    private TapInteractionMode tapInteractionMode = TapInteractionMode.ALL_INTERACTION;
    @Nullable
    private PageScrollAccessChecker accessChecker;

    @Nullable
    private IDrawErrorHandler drawErrorHandler;

    private IPostDrawEventListener postDrawListener;
    // Set when a saved selection has to be restored on the next draw
    private boolean restoreSelectionPending = false;
    /**
     * Passed to the horizontal and no-animation handler constructors; applyTapZoneParams also
     * gives it, with tapZoneOffset, to horizontal handlers.
     */
    private float tapZoneRatio = 0.25f;
    private int tapZoneOffset = 0;

    /**
     * Reused on every draw: getPageCount fills it, and its haveProblem flag is read afterwards.
     */
    private AlCurrentPosition currentPosition = new AlCurrentPosition();

    public static final boolean SHOW_CURRENT_PAGE_DEBUG_MODE = false;
    public static final int POST_INVALIDATE_TIME = 1;

    public BookViewer(Context context) {
        this(context, null);
    }

    public BookViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Init paint tool
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        paint.setStrokeWidth(0);
    }

    /**
     * Main rendering method of the class. Draws the current page and restores a pending selection.
     * @param canvas - canvas to draw onto
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Prepare variables for page rendering
        final int width = getWidth();
        // In vertical scroll mode the bottom offset is excluded, e.g. a height of 1920 with an
        // offset of 120 gives 1800.
        final int height = getVisibleContentHeight();

        if (bookEngine != null && currentBook != null) {
            boolean isForceCreateNewBitmap = false;

            // set the page size for the book to calculate the page count correct
            currentBook.setPageSize(width, height);

            // Get the page bitmap
            try {
                // The book is asked only when nothing is cached; isForceCreateNewBitmap then marks
                // a freshly fetched page and is passed to showSelectedTextMenu.
                if (currentPageBitmap == null) {
                    isForceCreateNewBitmap = true;
                    currentPageBitmap = currentBook.getCurrentPageWithPageInfo();
                }
                // The book can still return null; the error handler is told and nothing is drawn
                // for this frame.
                if (currentPageBitmap == null) {
                    if (drawErrorHandler != null) {
                        drawErrorHandler.onNullCurrentPageBitmapError();
                    }
                } else {
                    if (pageDrawer != null) {
                        pageDrawer.onDraw(canvas, paint, currentPageBitmap, touchPoint);
                    }

                    if (touchEventHandler != null) {
                        touchEventHandler.showSelectedTextMenu(isForceCreateNewBitmap);
                    }
                }

                if (drawErrorHandler != null) {
                    // The engine's page count is checked only when an error handler exists; zero
                    // pages together with the haveProblem flag raises onHaveProblemsFlagRaised.
                    int pageCount = bookEngine.getPageCount(currentPosition);
                    if (pageCount == 0 && currentPosition.haveProblem) {
                        drawErrorHandler.onHaveProblemsFlagRaised();
                    }
                }
            } catch (Exception ex) {
                // Exceptions from fetching, drawing or counting pages go to the error handler;
                // without one they are dropped and drawing goes on to the selection and post-draw
                // steps.
                if (drawErrorHandler != null) {
                    drawErrorHandler.onCaughtException(ex);
                }
            }

            App.isDebug();

            // The flag comes from onRestoreInstanceState and is cleared first, so the restore runs
            // once. The engine is asked for its selection endpoints; if either is null, the
            // selection is cleared instead.
            if (restoreSelectionPending && touchEventHandler != null) {
                restoreSelectionPending = false;
                final AlPoint start = bookEngine.getSelectedPoint(true);
                final AlPoint end = bookEngine.getSelectedPoint(false);
                final AlPoint selectionRange = bookEngine.getSelectionRange();

                if (start != null && end != null) {
                    // The engine still has the selection, restore the selected mode
                    touchEventHandler.selectionHelper.hasSelection = true;
                    touchEventHandler.selectionHelper.setSelectionArea(start, end, selectionRange);
                    touchEventHandler.notifyTextSelected();
                } else {
                    clearSelection();
                }
            }
        }

        // Runs after every draw, even when no book is set.
        if (postDrawListener != null) {
            postDrawListener.onViewRedrawn();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the page layout, so cached bitmaps are dropped and a redraw is
        // posted.
        onPagesRendered(); // make the book to redraw the current page

        // The handler's tap zone is set here because rebuildPageDrawerAndHandler skips it while
        // the view has no size.
        applyTapZoneParams();
    }

    @Override
    @Deprecated
    public void setOnTouchListener(@Nullable View.OnTouchListener l) {
        // External View.OnTouchListener instances are rejected; touches reach the handler through
        // onTouchEvent, and listeners use the IOnTouchEventListener overload.
        throw new RuntimeException("Do not set external touch listeners via this method. Use BookViewer.setOnTouchListener(IOnTouchEventListener) instead");
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every event is consumed while a handler exists; without one, false is returned.
        if (touchEventHandler != null) {
            touchEventHandler.handleTouchEvent(e);
            return true;
        }

        return false;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The Bundle comes from onSaveInstanceState, which keeps the superclass state under
            // this key.
            super.onRestoreInstanceState(bundle.getParcelable("save_state_super"));

            // Only the flag is restored here; the selection itself is rebuilt in onDraw once the
            // book and engine are present.
            restoreSelectionPending = bundle.getBoolean("is_selection_mode", false);

            // A missing key falls back to ALL_INTERACTION, and setTapInteractionMode rebuilds the
            // tap handler only when the mode differs.
            setTapInteractionMode(TapInteractionMode.fromInt(
                    bundle.getInt("tap_interaction_mode", TapInteractionMode.ALL_INTERACTION.ordinal())));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();

        // Mode and selection flag are saved only while a handler and engine exist; otherwise
        // restore uses the defaults.
        if (touchEventHandler != null && bookEngine != null) {
            bundle.putInt("tap_interaction_mode", tapInteractionMode.ordinal());

            if (touchEventHandler.selectionHelper.hasSelection) {
                bundle.putBoolean("is_selection_mode", true);
            }
        }

        bundle.putParcelable("save_state_super", superState);
        return bundle;
    }

    private void applyTapZoneParams() {
        // Only horizontal handlers take the tap zone ratio and offset here; the other handlers
        // keep the ratio given to their constructor.
        if (touchEventHandler instanceof HorizontallySwipedPagesTouchHandler) {
            final HorizontallySwipedPagesTouchHandler handler =
                    (HorizontallySwipedPagesTouchHandler)touchEventHandler;
            handler.setTapToSwitchPageZoneParams(tapZoneRatio, tapZoneOffset);
        }
    }

    private void rebuildPageDrawerAndHandler() {
        // Without a book or context all three references are cleared, which makes onDraw skip page
        // drawing.
        if (currentBook == null || getContext() == null) {
            bookEngine = null;
            pageDrawer = null;
            touchEventHandler = null;
            return;
        }

        bookEngine = this.currentBook.getBookEngine();

        // The drawer is built first because the handler switch below needs its scroll closer. The
        // next-page-above drawer gets an overshoot interpolator only in debug builds and null
        // otherwise.
        switch (pageSwitchType) {
            case HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT:
                pageDrawer = new DecreasingPilePageDrawer(currentBook, this,
                        new FastOutSlowInInterpolator());
                break;
            case HORIZONTAL_THUMB_NEXT_PAGE_ABOVE_CURRENT:
                pageDrawer = new IncreasingPilePageDrawer(currentBook, this,
                        App.isDebug() ? new OvershootInterpolator(1.5F) : null);
                break;
            case HORIZONTAL_THUMB_MOVE_BOTH_PAGES:
                pageDrawer = new SliderPageDrawer(currentBook, this, null);
                break;
            case VERTICAL_TEXT_SCROLL:
                pageDrawer = new VerticalScrollPageDrawer(currentBook, this,
                        new FastOutSlowInInterpolator());
                break;
            case NO_ANIMATION:
                pageDrawer = new NoAnimationPageDrawer(currentBook, this);
                break;
        }

        // Every horizontal type shares HorizontallySwipedPagesTouchHandler; only the drawer
        // differs between them.
        switch (pageSwitchType) {
            case HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT:
            case HORIZONTAL_THUMB_NEXT_PAGE_ABOVE_CURRENT:
            case HORIZONTAL_THUMB_MOVE_BOTH_PAGES:
                touchEventHandler = new HorizontallySwipedPagesTouchHandler(getContext(), this,
                        this.pageDrawer.getScrollCloser(), touchPoint, tapZoneRatio);
                break;
            case VERTICAL_TEXT_SCROLL:
                touchEventHandler = new SimpleInfiniteScrollTouchHandler(getContext(), this,
                        this.pageDrawer.getScrollCloser(), touchPoint);
                break;
            case NO_ANIMATION:
                touchEventHandler = new NoAnimationPageSwitchTouchHandler(getContext(), this,
                        this.pageDrawer.getScrollCloser(), touchPoint, tapZoneRatio);
                break;
        }

        // The handler receives the current access checker, which is null until
        // setActionAccessChecker is called, plus a tap listener for the current mode.
        touchEventHandler.setActionAccessChecker(accessChecker);
        updateTapEventHandler();

        // Before the first layout the width and height are 0, so onSizeChanged applies the tap
        // zone later.
        if (getWidth() != 0 && getHeight() != 0) {
            applyTapZoneParams();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void updateTapEventHandler() {
        // Needs both a handler and a delegate; it is rerun from rebuilds, setTapEventDelegate and
        // setTapInteractionMode, so these can be called in any order.
        if (touchEventHandler == null || tapEventDelegate == null) {
            return;
        }

        // NO_INTERACTION installs a no-op listener, ONLY_FOOTNOTES_INTERACTION a footnote
        // listener, and every other mode a listener that forwards to the delegate.
        switch (tapInteractionMode) {
            case NO_INTERACTION:
                touchEventHandler.textSelectionListener = new NoOpTapEventHandler();
                break;
            case ONLY_FOOTNOTES_INTERACTION:
                touchEventHandler.textSelectionListener = new FootnoteTapEventHandler(tapEventDelegate);
                break;
            default:
                touchEventHandler.textSelectionListener = new DelegatingTapHandler(tapEventDelegate);
        }
    }

    public void setOnTouchListener(@Nullable IOnTouchEventListener listener) {
        this.touchListener = listener;
    }

    public void setTapEventDelegate(@Nullable ITapEventDelegate tapEventsHandler) {
        this.tapEventDelegate = tapEventsHandler;

        updateTapEventHandler();
    }

    public void setTapInteractionMode(@NonNull TapInteractionMode mode) {
        if (tapInteractionMode != mode) {
            tapInteractionMode = mode;

            updateTapEventHandler();
        }
    }

    public void setDrawErrorHandler(@Nullable IDrawErrorHandler drawErrorHandler) {
        this.drawErrorHandler = drawErrorHandler;
    }

    public void setPostDrawEventListener(@Nullable IPostDrawEventListener listener) {
        this.postDrawListener = listener;
    }

    @NonNull
    public PageSwitchType getPageSwitchType() {
        return pageSwitchType;
    }

    /**
     * The old drawer is freed and a new pair is built even when the type is unchanged.
     */
    public void setPageSwitchType(@NonNull PageSwitchType pageSwitchType) {
        this.pageSwitchType = pageSwitchType;

        if (pageDrawer != null) {
            pageDrawer.free();
        }

        rebuildPageDrawerAndHandler();
    }

    /**
     * The values are stored as well, so later rebuilds and size changes apply them again.
     */
    public void setTapToSwitchPageZoneParams(float ratio, int offset) {
        tapZoneRatio = ratio;
        tapZoneOffset = offset;

        applyTapZoneParams();
    }

    public void setBottomOffset(int bottomOffset) {
        final int oldOffsetValue = this.bottomOffset;
        this.bottomOffset = bottomOffset;

        // Only a real change drops the cached bitmap and the drawer's cached pages and requests a
        // redraw, since the offset changes the page height in vertical mode.
        if (oldOffsetValue != this.bottomOffset) {
            // Clear cached bitmaps
            currentPageBitmap = null;
            if (pageDrawer != null) {
                pageDrawer.clearCachedPages();
            }

            invalidate();
        }
    }

    public boolean isInSelectionMode() {
        return touchEventHandler != null && touchEventHandler.isInSelectingMode();
    }

    public void clearSelection() {
        // Flush page draw cache
        currentPageBitmap = null;
        if (touchEventHandler != null) {
            touchEventHandler.resetSelection();
        }
        if (pageDrawer != null) {
            pageDrawer.clearCachedPages();
        }
    }

    public void setSelection(int x, int y) {
        if (touchEventHandler != null) {
            touchEventHandler.startSelection(x, y);
        }
    }

    /**
     * Returns -1 when no page bitmap is cached yet.
     */
    public int getFreeSpaceUnderCurrentPage() {
        if (currentPageBitmap != null) {
            return currentPageBitmap.freeSpaceAfterPage;
        }
        return -1;
    }

    public void setActionAccessChecker(@Nullable IReadPositionAccessController accessController) {
        // A new checker wraps the controller even when the controller is null; it is stored so
        // that later rebuilds pass it to the new handler.
        accessChecker = new PageScrollAccessChecker(accessController);

        if (touchEventHandler != null) {
            touchEventHandler.setActionAccessChecker(accessChecker);
        }
    }

    public int getVisibleContentHeight() {
        int fullHeight = getHeight();
        // A zero or negative height before layout is returned unchanged, so the offset is not
        // subtracted from it.
        if (fullHeight <= 0) {
            return fullHeight;
        }
        if (pageSwitchType == PageSwitchType.VERTICAL_TEXT_SCROLL) {
            return fullHeight - bottomOffset;
        } else {
            return fullHeight;
        }
    }

    /**
     * Does nothing until both a book and a handler exist.
     */
    public void scrollToNextPage() {
        if (touchEventHandler != null && currentBook != null) {
            touchEventHandler.scrollToNextPage(currentBook);
        }
    }

    public void scrollToPreviousPage() {
        if (touchEventHandler != null && currentBook != null) {
            touchEventHandler.scrollToPreviousPage(currentBook);
        }
    }

    @Override
    public void free() {
        currentBook = null;
        bookEngine = null;
        if (pageDrawer != null) {
            pageDrawer.free();
        }
    }

    /**
     * Sets new book data.
     * @param book - book to set.
     */
    @Override
    public void setBook(@Nullable Book book) {
        currentBook = book;

        if (pageDrawer != null) {
            pageDrawer.free();
        }

        rebuildPageDrawerAndHandler();
    }

    /**
     Used by outer methods to notify this class that the actual data page is changed.
     Drops the cached page bitmaps so that the current page is drawn anew.
     */
    @Override
    public void onPagesRendered() {
        // Cached bitmaps are dropped only while a book is set, but a redraw is posted either way;
        // postInvalidate can be called off the UI thread.
        if (currentBook != null) {
            currentPageBitmap = null;
            if (pageDrawer != null) {
                pageDrawer.clearCachedPages();
            }
        }
        postInvalidate();
    }
}
