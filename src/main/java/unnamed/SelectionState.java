package unnamed;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.AlPoint;
import com.zalratec.books.data.book.Book;

/**
 * Represents text selection state.
 */
public class SelectionState {

    private static final String TAG = "vr";

    /**
     * Used when no limit is given or the given limit is zero or negative.
     */
    private static final int DEFAULT_LIMIT = 200;

    @Nullable
    public AlPoint selectionStart = null;
    @Nullable
    public AlPoint selectionEnd = null;
    public boolean hasSelection = false;
    public boolean selectionPending = false;
    public int anchorX = 0;
    public int anchorY = 0;
    public int activeIndex = -1;
    public boolean isDirty = false;
    @Nullable
    public String selectedText = null;
    /**
     * Half the side of the square around a selection marker that a touch may hit, in pixels.
     */
    public final int touchAreaSize;

    public SelectionState() {
        this.touchAreaSize = DEFAULT_LIMIT;
    }

    public SelectionState(int limit) {
        if (limit > 0) {
            this.touchAreaSize = limit;
        } else {
            this.touchAreaSize = DEFAULT_LIMIT;
        }
    }

    /**
     * Only the selection flags and end points are reset. Anchors, activeIndex, isDirty and
     * selectedText keep their values.
     */
    public final void clearSelection() {
        this.hasSelection = false;
        this.selectionPending = false;
        this.selectionStart = null;
        this.selectionEnd = null;
    }

    /**
     * Returns a point of text/selection area start coordinates.
     *
     * @return point of text/selection area start coordinates,
     * null if they haven't been assigned yet.
     */
    @Nullable
    public final Point getSelectionStartPoint() {
        return this.selectionStart != null
                ? new Point(this.selectionStart.x, this.selectionStart.y)
                : null;
    }

    /**
     * Returns a point of text/selection area end + line height
     * coordinates.
     *
     * @return point of text/selection area end + line height
     * coordinates, null if they haven't been assigned yet.
     */
    @Nullable
    public final Point getSelectionEndPoint() {
        // Adds the line height so the point lies below the last line. For example, y 400 and
        // height 30 give 430.
        return this.selectionEnd != null
                ? new Point(this.selectionEnd.x, this.selectionEnd.y + this.selectionEnd.height)
                : null;
    }

    /**
     * A null anchor resets both anchor values to 0.
     */
    public final void setSelectionArea(@NonNull AlPoint selectionStart, @NonNull AlPoint selectionEnd, @Nullable AlPoint anchor) {
        // Selection description; built but not used.
        new StringBuilder("setSelectionAreaInfo: SELECTION: (").append(selectionStart.x).append("; ")
                .append(selectionStart.y).append(") - (").append(selectionEnd.x).append("; ")
                .append(selectionEnd.y).append(") :: [")
                .append(anchor == null ? "NULL" : anchor.x + " - " + anchor.y + "]");
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.anchorX = anchor != null ? anchor.x : 0;
        this.anchorY = anchor != null ? anchor.y : 0;
    }

    /**
     * activeIndex is -1 while no index is active.
     */
    public final boolean hasActiveIndex() {
        return this.activeIndex >= 0;
    }

    /**
     * @return Whether there is a selection that crosses the current page of the book:
     * one of the stored positions falls between read position and page end position,
     * or they span the whole page.
     */
    public final boolean isSelectionOnPage(@Nullable Book book) {
        // A null book never has a selection on its page.
        return book != null && this.overlapsRange(book.getReadPosition(), book.getPageEndPosition());
    }

    /**
     * False unless there is a selection and both bounds are non-negative. Bounds are inclusive.
     * For range 100..200, anchors 50 and 250 match by the third check.
     */
    private boolean overlapsRange(int startPosition, int endPosition) {
        if (this.hasSelection && startPosition >= 0 && endPosition >= 0) {
            if (anchorX >= startPosition && anchorX <= endPosition) {
                return true;
            }

            if (anchorY >= startPosition && anchorY <= endPosition) {
                return true;
            }

            if (anchorX <= startPosition && anchorY >= endPosition) {
                return true;
            }
        }

        return false;
    }
}
