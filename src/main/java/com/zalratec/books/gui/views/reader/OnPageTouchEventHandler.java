/*
 * Turns raw touches on the book view into page swipes, taps on links, footnotes and images, and
 * text selection, and drives the book engine's selection mode as it goes. handleTouchEvent is the
 * entry point. ACTION_DOWN records the start point and arms a delayed long-press runnable.
 * ACTION_MOVE either drags a selection border or lets the subclass decide whether the move is a
 * swipe that cancels the long press. ACTION_UP goes through onTouchUp. Down, move, up and the
 * long-press runnable can each call finishTouchAction, which classifies the gesture and reports it
 * to the view's touch listener and the TapEventHandler; all of them share the TouchPoint flags and
 * the SelectionState.
 */
package com.zalratec.books.gui.views.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlPoint;
import com.obrovex.engbook.forpublic.AlTapInfo;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_SCREEN_SELECTION_MODE;
import com.zalratec.books.R;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.ILongTapEventHandler;

import unnamed.SelectionState;
import unnamed.TapActionListener;
import unnamed.TapEventHandler;

/**
 * The TapEventHandler calls back into processLongTap, onLocalLinkTapped and onSwitchByTap through
 * these two interfaces, with this instance passed as the argument.
 */
public abstract class OnPageTouchEventHandler implements ILongTapEventHandler,
        TapActionListener {
    private static final String TAG = "OnPageTouchEventHandler";

    /**
     * The system long-press delay is read once when the class loads; a long press fires only if no
     * swipe, drag or up removes the runnable before this delay passes.
     */
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so instances must be
     * built on a thread that has one, normally the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * One reusable instance: removeCallbacks only cancels a post when it is given the same object
     * that was posted.
     */
    private LongPressRunnable longPressRunnable = new LongPressRunnable();

    protected final int dpiMultiplex;

    @NonNull
    protected final BookViewer bookViewer;

    @NonNull
    protected final ScrollCloser scrollCloser;

    @NonNull
    protected final TouchPoint touchPoint;

    /**
     * Shared selection flags: hasSelection, selectionPending (the touch began away from both
     * borders), isDirty (the menu needs re-evaluating) and activeIndex.
     */
    @NonNull
    final SelectionState selectionHelper;

    /**
     * When null, footnote, link, image, quote and long-tap callbacks are skipped, and
     * tap-to-switch counts as not handled.
     */
    @Nullable
    TapEventHandler textSelectionListener;

    protected boolean isInSwitchPageWhileSelectingArea = false;
    protected float touchXStartedSwitchPageWhileSelecting = -1;
    protected float touchYStartedSwitchPageWhileSelecting = -1;

    /**
     * When null, onLocalLinkTapped navigates without any access check.
     */
    @Nullable
    protected PageScrollAccessChecker actionAccessChecker;

    protected OnPageTouchEventHandler(@NonNull Context context,
                                      @NonNull BookViewer bookViewer,
                                      @NonNull ScrollCloser scrollCloser,
                                      @NonNull TouchPoint touchPoint) {
        this.touchPoint = touchPoint;
        this.bookViewer = bookViewer;
        this.scrollCloser = scrollCloser;

        // The half-width in pixels of the square around each selection marker inside which a down
        // grabs that border.
        int selectionBorderTouchAreaSize = context.getResources().getDimensionPixelSize(
                R.dimen.size_selection_border_touch_area);
        selectionHelper = new SelectionState(selectionBorderTouchAreaSize);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Picks a multiplier from density using the platform constants XHIGH (320) and XXHIGH
        // (480): 640 dpi or more gives 2, 480 to 639 gives 3, 320 to 479 gives 4, and anything
        // lower gives 1. For example, a 420 dpi screen falls into the third branch and gets 4.
        if (dm.densityDpi >= DisplayMetrics.DENSITY_XHIGH * 2) {
            dpiMultiplex = 2;
        } else if (dm.densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            dpiMultiplex = 3;
        } else if (dm.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            dpiMultiplex = 4;
        } else {
            dpiMultiplex = 1;
        }
    }

    public abstract void scrollToNextPage(@NonNull Book book);

    public abstract void scrollToPreviousPage(@NonNull Book book);

    protected void onBeforeTouchEventProcess() {
    }

    /**
     * Runs on every ACTION_DOWN before doIt, isTap, moved and the start point are reset, so the
     * subclass still sees the previous gesture's flags.
     */
    protected abstract void updateIsSwipingFlagOnTouchDownEvent();

    /**
     * Evaluate tap area and what it should do
     */
    protected abstract boolean switchPageOnTap(@NonNull Book currentBook);

    /**
     * A true result means the movement since the down point is a swipe, which cancels the pending
     * long press.
     */
    protected abstract boolean shouldMovePageWithSwipe(int nTouchXDelta, int nTouchYDelta);

    protected abstract void drawTapZones(@NonNull Canvas canvas, @NonNull Paint drawer);

    /**
     * Called on ACTION_UP with the total deltas, unless a selection exists and swiping with a
     * selection is not allowed.
     */
    protected abstract void onSwipeEnd(@NonNull Book currentBook, @NonNull AlBookEng bookEngine,
                                       int touchXDelta, int touchYDelta);

    /**
     * Called from updateSelectionByTouch with raw event coordinates, only when the event is
     * non-null and the selection is not pending.
     */
    protected abstract void processTouchInSelectionMode(@NonNull AlBookEng bookEngine,
                                                        @NonNull Book currentBook,
                                                        float x, float y);

    /**
     * The long press is cancelled only while the gesture still counts as a tap and either the
     * subclass sees a swipe or auto-scrolling is running; otherwise it fires after the timeout.
     */
    private void cancelLongPressOnSwipe(int nTouchXDelta, int nTouchYDelta) {
        if (touchPoint.isTap &&
                (shouldMovePageWithSwipe(nTouchXDelta, nTouchYDelta) || isInAutoScrollingState())) {
            handler.removeCallbacks(longPressRunnable);
        }
    }

    /**
     * Always returns true, so every event is consumed. With no current book or engine, only the
     * listener's onBeforeTouch runs.
     */
    final boolean handleTouchEvent(@NonNull MotionEvent event) {
        if (bookViewer.touchListener != null) {
            bookViewer.touchListener.onBeforeTouch(bookViewer, event);
        }

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        AlBookEng bookEngine = bookViewer.currentBook != null ?
                bookViewer.currentBook.getBookEngine() : null;
        if (bookEngine != null && bookViewer.currentBook != null) {
            onBeforeTouchEventProcess();

            // A second finger sets doIt, which makes later finishTouchAction and doActionMove
            // calls skip tap and drag handling until the next down resets it. The method returns
            // before the coordinates are stored.
            if (event.getPointerCount() > 1) {
                touchPoint.doIt = true;
                return true;
            }

            touchPoint.last_x = touchX;
            touchPoint.last_y = touchY;

            // For move and up these deltas are measured from the start point stored on
            // ACTION_DOWN.
            int nTouchXDelta = touchPoint.last_x - touchPoint.start_x;
            int nTouchYDelta = touchPoint.last_y - touchPoint.start_y;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    // The long press fires after the timeout unless a swipe, a border drag or an
                    // up removes it first.
                    handler.postDelayed(longPressRunnable, LONG_PRESS_TIMEOUT);

                    updateIsSwipingFlagOnTouchDownEvent();

                    touchPoint.doIt = false;
                    touchPoint.isTap = true;

                    touchPoint.moved = false;

                    touchPoint.start_x = touchX;
                    touchPoint.start_y = touchY;
                    touchPoint.startTouchTimestamp = System.currentTimeMillis();

                    // The engine's current mode is the default. With a selection it is replaced
                    // below by START, END or null.
                    TAL_SCREEN_SELECTION_MODE selectionModeOnTouchStart =
                            bookEngine.getSelectionMode();
                    selectionHelper.selectionPending = false;

                    if (selectionHelper.hasSelection) {
                        // a touch near the start or end marker grabs that border of the selection
                        if (selectionHelper.selectionEnd != null
                                && selectionHelper.selectionStart != null) {
                            Point startPoint = new Point(selectionHelper.selectionStart.x,
                                    selectionHelper.selectionStart.y);
                            if (new Rect(startPoint.x - selectionHelper.touchAreaSize,
                                    startPoint.y - selectionHelper.touchAreaSize,
                                    startPoint.x + selectionHelper.touchAreaSize,
                                    startPoint.y + selectionHelper.touchAreaSize)
                                    .contains(touchX, touchY)) {
                                selectionModeOnTouchStart = TAL_SCREEN_SELECTION_MODE.START;
                            } else {
                                Point endPoint = new Point(selectionHelper.selectionEnd.x,
                                        selectionHelper.selectionEnd.y);
                                // The end marker's target is centred on the marker's bottom edge,
                                // y plus height. With touchAreaSize 24 and the end marker at
                                // (100,200) with height 30, the box spans x 76 to 124 and y 206 to
                                // 254. Rect.contains includes the left and top edges but excludes
                                // the right and bottom ones.
                                if (new Rect(endPoint.x - selectionHelper.touchAreaSize,
                                        endPoint.y + selectionHelper.selectionEnd.height
                                                - selectionHelper.touchAreaSize,
                                        endPoint.x + selectionHelper.touchAreaSize,
                                        endPoint.y + selectionHelper.selectionEnd.height
                                                + selectionHelper.touchAreaSize)
                                        .contains(touchX, touchY)) {
                                    selectionModeOnTouchStart = TAL_SCREEN_SELECTION_MODE.END;
                                } else {
                                    selectionModeOnTouchStart = null;
                                }
                            }
                        } else {
                            selectionModeOnTouchStart = null;
                        }

                        new StringBuilder("selectionHelper.getSelectionModeOnTouchStart: ")
                                .append(selectionModeOnTouchStart);
                        // null means the touch landed away from both borders, so the selection
                        // becomes pending: a move may drop it and an up may clear it.
                        if (selectionModeOnTouchStart != null) {
                            bookEngine.setSelectionMode(selectionModeOnTouchStart);
                        } else {
                            selectionHelper.selectionPending = true;
                        }
                    }

                    // null also differs from NONE, so a pending touch reaches finishTouchAction
                    // here too. With no selection, this runs only when the engine is already in a
                    // selection mode.
                    if (selectionModeOnTouchStart != TAL_SCREEN_SELECTION_MODE.NONE) {
                        finishTouchAction(false, event, false);
                    }

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    doActionMove(event, bookEngine, nTouchXDelta, nTouchYDelta);
                    // The view is redrawn during a move only while the subclass reports horizontal
                    // or vertical swiping.
                    if (touchPoint.isSwipingY || touchPoint.isSwipingX) {
                        bookViewer.postInvalidate();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    onTouchUp(event, bookEngine, bookViewer.currentBook, nTouchXDelta,
                            nTouchYDelta, false);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // Marks the gesture as aborted, so a later move does nothing and no tap
                    // handling runs until the next down.
                    touchPoint.doIt = true;
                    break;
                }
                default:
                    break;
            }

        }
        return true;
    }

    private void doActionMove(@NonNull MotionEvent event, @NonNull AlBookEng bookEngine,
                              int nTouchXDelta, int nTouchYDelta) {
        // Three cases: a pending selection, a drag of a grabbed border, or a move with no
        // selection.
        if (selectionHelper.hasSelection) {
            if (selectionHelper.selectionPending) {
                // With swiping allowed, the selection survives and the move may turn into a swipe.
                // Otherwise the first move drops the selection and returns the engine to NONE.
                if (allowSwipeWhileInSelectionMode()) {
                    cancelLongPressOnSwipe(nTouchXDelta, nTouchYDelta);
                } else {
                    selectionHelper.hasSelection = false;
                    bookEngine.setSelectionMode(TAL_SCREEN_SELECTION_MODE.NONE);
                }
                return;
            }
            // Dragging a border clears the swipe flags so the page does not move under the finger.
            touchPoint.isSwipingX = false;
            touchPoint.isSwipingY = false;

            // dragging one border past the other switches which border is moved
            TAL_SCREEN_SELECTION_MODE preferredSelectionMode = bookEngine.getSelectionMode();
            if (selectionHelper.selectionEnd != null && selectionHelper.selectionStart != null) {
                // With the end marker at (100,200) and height 30 while START is being dragged, a
                // touch at (120,210) passes the first clause and a touch at (10,240) passes
                // because 240 exceeds 230. Either one hands the drag over to END.
                if (preferredSelectionMode == TAL_SCREEN_SELECTION_MODE.START
                        && (touchPoint.last_x >= selectionHelper.selectionEnd.x
                        && touchPoint.last_y >= selectionHelper.selectionEnd.y
                        || touchPoint.last_y > selectionHelper.selectionEnd.y
                        + selectionHelper.selectionEnd.height)) {
                    preferredSelectionMode = TAL_SCREEN_SELECTION_MODE.END;
                } else if (preferredSelectionMode == TAL_SCREEN_SELECTION_MODE.END
                        && (touchPoint.last_x <= selectionHelper.selectionStart.x
                        && touchPoint.last_y <= selectionHelper.selectionStart.y
                        + selectionHelper.selectionStart.height
                        || touchPoint.last_y < selectionHelper.selectionStart.y)) {
                    preferredSelectionMode = TAL_SCREEN_SELECTION_MODE.START;
                }
            }
            bookEngine.setSelectionMode(preferredSelectionMode);
            // Any border drag cancels the long press, so it cannot restart a selection mid-drag.
            handler.removeCallbacks(longPressRunnable);

            finishTouchAction(false, event, false);
            return;
        }
        // With no selection and an unaborted gesture, NONE mode may cancel the long press. Any
        // other mode means the engine is mid-selection, so the move is passed to
        // finishTouchAction.
        if (!touchPoint.doIt) {
            TAL_SCREEN_SELECTION_MODE selectionMode = bookEngine.getSelectionMode();

            if (selectionMode == TAL_SCREEN_SELECTION_MODE.NONE ) {
                cancelLongPressOnSwipe(nTouchXDelta, nTouchYDelta);
            } else {
                finishTouchAction(false, event, false);
            }
        }
    }

    protected void onTouchUp(@NonNull MotionEvent event, @NonNull AlBookEng bookEngine,
                             @NonNull Book currentBook, int nTouchXDelta, int nTouchYDelta,
                             final boolean isFromLongTapCall) {
        // Removed first so the runnable cannot fire after the finger is lifted.
        this.handler.removeCallbacks(longPressRunnable);
        finishTouchAction(true, event, isFromLongTapCall);
        // Swipe completion is skipped while a selection exists, unless the subclass allows swiping
        // with a selection.
        if (!selectionHelper.hasSelection || allowSwipeWhileInSelectionMode()) {
            onSwipeEnd(currentBook, bookEngine, nTouchXDelta, nTouchYDelta);
        }
        // A touch that began away from the selection clears it on up, after the listener gets the
        // text that was selected.
        if (selectionHelper.hasSelection && selectionHelper.selectionPending
                && canClearSelection()) {
            final String selectedText = selectionHelper.selectedText;
            if (textSelectionListener != null && selectedText != null) {
                textSelectionListener.onTextSelectionCleared(selectedText);
            }
            bookViewer.clearSelection();
        }
        // Reset last because canClearSelection, called above, reads these swipe flags.
        touchPoint.isSwipingY = false;
        touchPoint.isSwipingX = false;
    }

    /**
     * Subclasses returning true let swipes turn pages while a selection exists, and keep the
     * selection if it is still on the page.
     */
    protected boolean allowSwipeWhileInSelectionMode() {
        return false;
    }

    protected boolean isInSelectingMode() {
        return selectionHelper.hasSelection;
    }

    protected boolean isInAutoScrollingState() {
        return scrollCloser.isWorking();
    }

    final void showSelectedTextMenu(final boolean recheckSelectionOnPage) {
        // Runs only for a dirty selection, and clears isDirty only after it finishes evaluating.
        if (isInSelectingMode() && selectionHelper.isDirty
                && bookViewer.currentBook != null) {
            final Book book = bookViewer.currentBook;

            final int readPosition = book.getReadPosition();
            // While the page is still moving (swiping, or auto-scrolling toward a target other
            // than the read position and other than -3), it records the read position and returns
            // without clearing isDirty, so a later call evaluates again. Example: read position
            // 5000 with the scroller heading to 6000 takes this early return.
            if (!selectionHelper.hasActiveIndex() &&
                    (touchPoint.isSwipingX || touchPoint.isSwipingY
                    || (scrollCloser.isWorking() && scrollCloser.target != readPosition
                    && scrollCloser.target != -3))) {
                selectionHelper.activeIndex = readPosition;
                return;
            }

            // Evaluates when no index is recorded yet, or when a recheck is requested and the page
            // has changed since the index was recorded. A selection still on the page is reported;
            // otherwise it is reset.
            if (!selectionHelper.hasActiveIndex() ||
                    (recheckSelectionOnPage && selectionHelper.activeIndex != readPosition)) {
                final Point topLeft = selectionHelper.getSelectionStartPoint();
                selectionHelper.activeIndex = -1;

                new StringBuilder("showSelectedTextMenu: topLeft.y = ")
                        .append(topLeft == null ? "null" : topLeft.y)
                        .append("; readPosition = ").append(readPosition);

                selectionHelper.isDirty = false;
                if (selectionHelper.isSelectionOnPage(book)) {
                    notifyTextSelected();
                } else {
                    resetSelection();
                }
            }
        }
    }

    /**
     * Returns the engine to NONE when a book is open and clears the selection state, without
     * calling the listener.
     */
    final void resetSelection() {
        AlBookEng bookEngine = bookViewer.currentBook != null ?
                bookViewer.currentBook.getBookEngine() : null;
        if (bookEngine != null) {
            bookEngine.setSelectionMode(TAL_SCREEN_SELECTION_MODE.NONE);
        }
        selectionHelper.clearSelection();
    }

    final void setActionAccessChecker(@Nullable PageScrollAccessChecker actionAccessChecker) {
        this.actionAccessChecker = actionAccessChecker;
    }

    /**
     * Fires after the long-press timeout unless removed. It sets moved, which makes
     * finishTouchAction hand the gesture to handleLongTap with a null event. Afterwards it clears
     * pending, so the following up does not clear the selection.
     */
    final class LongPressRunnable implements Runnable {
        @Override
        public final void run() {
            touchPoint.moved = true;
            finishTouchAction(false, null, false);
            selectionHelper.selectionPending = false;
        }
    }

    final void notifyTextSelected() {
        if (bookViewer.currentBook != null) {
            AlBookEng bookEngine = bookViewer.currentBook.getBookEngine();

            // Reads the selection with and without punctuation. The first version is kept in
            // selectedText for the cleared callback in onTouchUp.
            String selectedText = bookEngine.getSelectedText(false);
            String selectedTextNoPunctuation = bookEngine.getSelectedText(true);

            new StringBuilder("selectedText: ").append(selectedText)
                    .append("; selectedTextNoPunctuation: ")
                    .append(selectedTextNoPunctuation);

            selectionHelper.selectedText = selectedText;

            if (textSelectionListener != null) {
                Point topLeft = selectionHelper.getSelectionStartPoint();
                Point botRight = selectionHelper.getSelectionEndPoint();
                // The listener is told only when both corner points and the text are known. It
                // also receives the moved flag set by a long press.
                if (topLeft != null && botRight != null && selectedText != null) {
                    textSelectionListener.onTextSelected(
                            selectedText,
                            selectedTextNoPunctuation,
                            topLeft.x,
                            topLeft.y,
                            botRight.x,
                            botRight.y,
                            selectionHelper.anchorX,
                            selectionHelper.anchorY,
                            touchPoint.moved);
                }
            }
        }
    }

    final void startSelection(int startX, int startY) {
        if (bookViewer.currentBook != null) {
            AlBookEng bookEngine = bookViewer.currentBook.getBookEngine();
            // Marks the selection as present, sets the engine range at the given point, then
            // copies the engine's corners into the selection state.
            selectionHelper.hasSelection = true;
            bookViewer.currentBook.getTappedAreaInfo(touchPoint.last_x, touchPoint.last_y,
                    TAL_SCREEN_SELECTION_MODE.START); //actually, this is unused
            bookEngine.setSelectionRange(startX, startY);
            updateSelectionRange(bookEngine);
        }
    }

    /**
     * @param isOnTouchUp true is coming from ACTION_UP, else false
     */
    private void finishTouchAction(final boolean isOnTouchUp,
                                   @Nullable final MotionEvent event,
                                   final boolean isFromLongTapCall) {
        // A long-tap call counts as a tap without classification. Otherwise, with moved set,
        // handleLongTap decides. Unless doIt is set, an existing selection follows the touch and a
        // pending one counts as a tap. On an up with no selection, the tap goes first to links,
        // footnotes, images and quotes, then to page switching.
        AlBookEng bookEngine = bookViewer.currentBook != null ?
                bookViewer.currentBook.getBookEngine() : null;
        if (bookViewer.currentBook != null) {
            boolean isSelectionByTouch = false;
            boolean isTapEvent = isFromLongTapCall;
            if (!isFromLongTapCall) {
                if (touchPoint.moved) {
                    if (textSelectionListener != null) {
                        isTapEvent = textSelectionListener.handleLongTap(this, event, isOnTouchUp);
                    }
                } else if (!touchPoint.doIt) {
                    if (selectionHelper.hasSelection) {
                        TAL_SCREEN_SELECTION_MODE selectionMode = bookEngine.getSelectionMode();
                        updateSelectionByTouch(event, bookEngine, selectionMode);
                        isTapEvent = true;
                    } else if (selectionHelper.selectionPending) {
                        isTapEvent = true;
                    }

                    if (isOnTouchUp && !selectionHelper.hasSelection) {
                        if (handleTappedArea(touchPoint.last_x, touchPoint.last_y)) {
                            isTapEvent = true;
                        } else {
                            isTapEvent = textSelectionListener != null
                                    && textSelectionListener.handleSwitchByTap(this);
                            // Set only when the tap was handled by handleSwitchByTap.
                            isSelectionByTouch = isTapEvent;
                        }
                    }
                }
            }

            // The long-press runnable passes a null event, so the touch listener is not called
            // from it.
            if (bookViewer.touchListener != null && event != null) {
                bookViewer.touchListener.onTouchUp(bookViewer, event,
                        touchPoint.isTap, isTapEvent, isSelectionByTouch);
            }

            // After an up that keeps the selection while no auto-scroll runs, the selection is
            // marked dirty so showSelectedTextMenu evaluates it again. A redraw is posted only if
            // the page is still.
            if (selectionHelper.hasSelection && isOnTouchUp
                    && !scrollCloser.isWorking() &&
                    (!selectionHelper.selectionPending || !canClearSelection())) {
                selectionHelper.isDirty = true;
                if (!isInAutoScrollingState() && !touchPoint.isSwipingX
                        && !touchPoint.isSwipingY) {
                    bookViewer.postInvalidate();
                }
            }
        }
    }

    /**
     * Always true when swiping with a selection is disallowed. Otherwise it is false only while
     * swiping with the selection still on the current page, so swiping keeps a visible selection.
     */
    private boolean canClearSelection() {
        return !allowSwipeWhileInSelectionMode() ||
                !((touchPoint.isSwipingY || touchPoint.isSwipingX)
                        && selectionHelper.isSelectionOnPage(bookViewer.currentBook));
    }

    private void updateSelectionByTouch(@Nullable MotionEvent event,
                                        AlBookEng bookEngine,
                                        TAL_SCREEN_SELECTION_MODE selectionMode) {
        Book book = bookViewer.currentBook;
        // Skipped for a pending selection, a missing book, engine or mode, or a view with no size
        // yet.
        if (selectionHelper.selectionPending || book == null || bookEngine == null
                || selectionMode == null || bookViewer.getWidth() <= 0
                || bookViewer.getHeight() <= 0) {
            return;
        }

        if (event != null) {
            processTouchInSelectionMode(bookEngine, book, event.getX(), event.getY());
        }
        // The engine's selection is updated from the last touch point, and copied back into the
        // selection state, only while no auto-scroll runs.
        if (!scrollCloser.isWorking()) {
            book.getTappedAreaInfo(touchPoint.last_x, touchPoint.last_y, selectionMode);
            updateSelectionRange(bookEngine);
        }
    }

    private void updateSelectionRange(@NonNull AlBookEng bookEngine) {
        final AlPoint topLeft = bookEngine.getSelectedPoint(true);
        final AlPoint botRight = bookEngine.getSelectedPoint(false);
        selectionHelper.setSelectionArea(topLeft, botRight, bookEngine.getSelectionRange());
    }

    /**
     * Returns true when the tap was consumed. Any existing or pending selection consumes it. A
     * footnote consumes it only when its text is non-empty. Other local links defer to the
     * listener. An external link always consumes it, even with an empty URL or no listener. An
     * image needs the long-press flag. A plain tap asks whether a quote was hit. A null tap info
     * returns false.
     */
    private boolean handleTappedArea(int touchX, int touchY) {
        AlBookEng bookEngine = bookViewer.currentBook != null ?
                bookViewer.currentBook.getBookEngine() : null;
        if (bookViewer.currentBook != null) {
            final AlTapInfo tapInfo = bookViewer.currentBook
                    .getTappedAreaInfo(touchX, touchY, bookEngine.getSelectionMode());
            if (tapInfo != null) {
                if (!selectionHelper.hasSelection && !selectionHelper.selectionPending) {
                    if (tapInfo.isLocalLink) {
                        if (tapInfo.isFootNote) {
                            if (textSelectionListener != null) {
                                String footNoteText = bookEngine.getFootNoteText(tapInfo.link
                                        .toString());
                                if (footNoteText != null && footNoteText.length() > 0) {
                                    textSelectionListener.onFootnoteTapped(footNoteText);
                                    return true;
                                }
                            }
                        } else
                        {
                            if (textSelectionListener != null) {
                                return textSelectionListener
                                        .handleLocalLinkTap(this, tapInfo.linkLocalPosition);
                            }
                        }
                    } else if (tapInfo.isExtLink) {
                        String url = tapInfo.link == null ? null : tapInfo.link.toString();

                        if (textSelectionListener != null && url != null && url.length() != 0) {
                            textSelectionListener.onExternalLinkTapped(url);
                        }
                        return true;
                    } else if (tapInfo.isImage && touchPoint.moved) {
                        String image = tapInfo.image == null ? null : tapInfo.image.toString();

                        if (textSelectionListener != null && image != null
                                && image.length() != 0) {
                            textSelectionListener.onImageLongTap(image);
                        }
                        return true;
                    } else if (touchPoint.isTap && !touchPoint.moved && !isInSelectingMode()) {
                        if (textSelectionListener != null) {
                            return textSelectionListener.checkIfQuoteTapped(tapInfo.pos);
                        }
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onLocalLinkTapped(int position) {
        Book book = bookViewer.currentBook;
        // Navigation happens only when no checker is set or the checker allows the target
        // position.
        if (book != null
                && (actionAccessChecker == null
                || actionAccessChecker.isBookPositionAccessible(book, position))) {
            return book.navigateToPosition(position, true);
        }
        return false;
    }

    @Override
    public boolean onSwitchByTap() {
        return bookViewer.currentBook != null
                && switchPageOnTap(bookViewer.currentBook);
    }

    @Override
    public boolean processLongTap(@Nullable MotionEvent event, final boolean isTapDetected) {
        Book book = bookViewer.currentBook;
        boolean isProcessed = false;
        // Does nothing after an aborted gesture. An image under the last touch point clears
        // pending and is handled as a tap only when isTapDetected is true. Anything else starts a
        // selection from the START border, after first resetting the engine to NONE and redrawing
        // if an old selection was pending.
        if (book != null && !touchPoint.doIt) {
            AlTapInfo tappedAreaInfo = bookViewer.currentBook
                    .getTappedAreaInfo(touchPoint.last_x, touchPoint.last_y,
                            TAL_SCREEN_SELECTION_MODE.NONE);

            if (tappedAreaInfo != null && tappedAreaInfo.isImage) {
                selectionHelper.selectionPending = false;
                if (isTapDetected) {
                    handleTappedArea(touchPoint.last_x, touchPoint.last_y);
                }
                isProcessed = true;
            } else {
                TAL_SCREEN_SELECTION_MODE selectionMode = TAL_SCREEN_SELECTION_MODE.START;

                AlBookEng bookEngine = bookViewer.currentBook.getBookEngine();

                if (selectionHelper.hasSelection && selectionHelper.selectionPending) {
                    bookEngine.setSelectionMode(TAL_SCREEN_SELECTION_MODE.NONE);
                    bookViewer.postInvalidate();
                }

                selectionHelper.hasSelection = true;
                updateSelectionByTouch(event, bookEngine, selectionMode);
                isProcessed = true;
            }
        }
        return isProcessed;
    }
}
