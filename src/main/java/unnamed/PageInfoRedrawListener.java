/*
 * After each redraw, tells the PageInfoView that pages were rendered, then passes the event to
 * nextListener if one is set, so post-draw listeners can be chained.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.zalratec.books.gui.views.PageInfoView;
import com.zalratec.books.gui.views.reader.IPostDrawEventListener;

public final class PageInfoRedrawListener implements IPostDrawEventListener {
    /** Used for chaining. */
    public IPostDrawEventListener nextListener;

    private final PageInfoView pageInfoView;

    public PageInfoRedrawListener(@NonNull final PageInfoView pageInfoView) {
        this.pageInfoView = pageInfoView;
    }

    @Override
    public final void onViewRedrawn() {
        pageInfoView.onPagesRendered();
        IPostDrawEventListener listener = nextListener;
        if (listener != null) {
            listener.onViewRedrawn();
        }
    }
}
