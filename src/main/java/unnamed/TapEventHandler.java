package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.zalratec.books.gui.views.ILongTapEventHandler;
import com.zalratec.books.gui.views.reader.ITapEventDelegate;

/**
 * Extends {@link ITapEventDelegate} with handling of long taps, page switching
 * by tap and local link navigation.
 */
public interface TapEventHandler extends ITapEventDelegate {

    /**
     * Handles a long tap on the given target.
     *
     * @param targetHandler                   Target to pass the long tap to.
     * @param longTapEvent                    Long tap event to process.
     * @param speakerIsEnabledByPreferences   Flag passed on to the target.
     */
    boolean handleLongTap(@NonNull ILongTapEventHandler targetHandler, @Nullable MotionEvent longTapEvent,
                                 boolean speakerIsEnabledByPreferences);

    /**
     * Handles a tap that switches the page.
     *
     * @param actionListener Listener that performs the switch.
     */
    boolean handleSwitchByTap(@NonNull TapActionListener actionListener);

    /**
     * Handles a tap on a local link.
     */
    boolean handleLocalLinkTap(@NonNull TapActionListener actionListener, int targetPageIndex);
}
