/*
 * Narrows reader taps to footnotes: only onFootnoteTapped reaches the delegate, every other
 * callback is ignored, and each boolean handler returns false, so callers see those taps as not
 * handled.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.zalratec.books.gui.views.ILongTapEventHandler;
import com.zalratec.books.gui.views.reader.ITapEventDelegate;

/**
 * {@link TapEventHandler} that only forwards {@link #onFootnoteTapped} events.
 * All other callbacks are no-ops.
 */
public final class FootnoteTapEventHandler implements TapEventHandler {

    /**
     * Used only by onFootnoteTapped; it is set once in the constructor.
     */
    @NonNull
    private final ITapEventDelegate delegate;

    public FootnoteTapEventHandler(@NonNull ITapEventDelegate delegate) {
        this.delegate = delegate;
    }


    // ---- Footnote tap ----

    @Override
    public void onFootnoteTapped(@NonNull String href) {
        // The href is forwarded as received, with no check or change.
        delegate.onFootnoteTapped(href);
    }


    // ---- No-op overrides for all other reader callbacks ----

    @Override
    public boolean handleLongTap(@NonNull ILongTapEventHandler targetHandler, @Nullable MotionEvent longTapEvent,
                                  boolean speakerIsEnabledByPreferences) {
        // Because this returns false without delegating, the target's processLongTap is never
        // called, so long taps do nothing with this handler in place.
        return false;
    }

    @Override
    public boolean handleSwitchByTap(@NonNull TapActionListener actionListener) {
        return false;
    }

    @Override
    public boolean handleLocalLinkTap(@NonNull TapActionListener actionListener, int pageIndex) {
        return false;
    }

    /**
     * No tag id ever counts as a tapped quote.
     */
    @Override
    public boolean checkIfQuoteTapped(int x) {
        return false;
    }

    @Override
    public void onExternalLinkTapped(@NonNull String uriString) {
    }

    @Override
    public void onImageLongTap(@NonNull String imageUri) {
    }

    @Override
    public void onTextSelected(@NonNull String text, @NonNull String id, int startX, int startY, int endX, int endY,
                               int startPosition, int endPosition, boolean selectionFinished) {
    }

    @Override
    public void onTextSelectionCleared(@NonNull String id) {
    }
}
