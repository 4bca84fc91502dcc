/*
 * Routes reader tap events two ways: each navigation call is passed to the target or listener
 * supplied with that call, and its result is returned, while every ITapEventDelegate callback goes
 * unchanged to the delegate fixed at construction.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.zalratec.books.gui.views.ILongTapEventHandler;
import com.zalratec.books.gui.views.reader.ITapEventDelegate;

/**
 * Tap handler that forwards content events to the {@link ITapEventDelegate}
 * and navigation events to the given listeners.
 */
public final class DelegatingTapHandler implements TapEventHandler {

    /**
     * Receives all content callbacks; it is set once in the constructor and never replaced.
     */
    @NonNull
    private final ITapEventDelegate delegate;


    public DelegatingTapHandler(@NonNull ITapEventDelegate delegate) {
        this.delegate = delegate;
    }


    // ---- TapEventHandler navigation contract ----

    @Override
    public boolean handleLongTap(@NonNull ILongTapEventHandler targetHandler, @Nullable MotionEvent event,
                                  boolean speakerIsEnabledByPreferences) {
        // The handler decides nothing itself: whether the long tap counts as consumed is whatever
        // the target's processLongTap reports, and the speaker flag is passed through untouched.
        return targetHandler.processLongTap(event, speakerIsEnabledByPreferences);
    }

    /**
     * Both navigation methods return the listener's own result, so the listener alone decides
     * whether the tap was handled.
     */
    @Override
    public boolean handleSwitchByTap(@NonNull TapActionListener listener) {
        return listener.onSwitchByTap();
    }

    @Override
    public boolean handleLocalLinkTap(@NonNull TapActionListener listener, int targetPageIndex) {
        return listener.onLocalLinkTapped(targetPageIndex);
    }


    // ---- ITapEventDelegate contract ----

    @Override
    public void onExternalLinkTapped(@NonNull String uriString) {
        delegate.onExternalLinkTapped(uriString);
    }

    @Override
    public void onFootnoteTapped(@NonNull String footnoteName) {
        delegate.onFootnoteTapped(footnoteName);
    }

    @Override
    public void onTextSelected(@NonNull String text, @NonNull String id, int startX, int startY, int endX, int endY,
                               int startPosition, int endPosition, boolean selectionFinished) {
        delegate.onTextSelected(text, id, startX, startY, endX, endY, startPosition, endPosition, selectionFinished);
    }

    @Override
    public void onTextSelectionCleared(@NonNull String id) {
        delegate.onTextSelectionCleared(id);
    }

    @Override
    public void onImageLongTap(@NonNull String imgUri) {
        delegate.onImageLongTap(imgUri);
    }

    /**
     * The answer comes entirely from the delegate; the view tag id is not checked here.
     */
    @Override
    public boolean checkIfQuoteTapped(int viewTagID) {
        return delegate.checkIfQuoteTapped(viewTagID);
    }
}
