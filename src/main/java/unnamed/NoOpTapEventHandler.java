/*
 * Implements every TapEventHandler and ITapEventDelegate callback as doing nothing, and each
 * boolean method returns false, so no tap is ever reported as handled.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.zalratec.books.gui.views.ILongTapEventHandler;

public final class NoOpTapEventHandler implements TapEventHandler {

    public NoOpTapEventHandler() {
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
    public void onFootnoteTapped(@NonNull String footnoteName) {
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

    /**
     * The target and the event are ignored, so processLongTap on the target is never reached.
     */
    @Override
    public boolean handleLongTap(@NonNull ILongTapEventHandler targetHandler, MotionEvent event, boolean enabled) {
        return false;
    }

    /**
     * Page switching and local link taps return false without calling the listener.
     */
    @Override
    public boolean handleSwitchByTap(@NonNull TapActionListener listener) {
        return false;
    }

    @Override
    public boolean handleLocalLinkTap(@NonNull TapActionListener listener, int pageIndex) {
        return false;
    }
}
