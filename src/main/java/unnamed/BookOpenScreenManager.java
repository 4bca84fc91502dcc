/*
 * Manages the fragments of a book-opening screen inside one FragmentActivity: the library, a
 * loading fragment, a fragment shown while a book opens, and a dialog fragment. Transactions
 * commit allowing state loss. If showLibrary still gets IllegalStateException, it queues a
 * ScreenAction, which processPendingActions replays when called. The loading fragment is looked up
 * by tag before a new one is made, so a fragment the FragmentManager restored is reused rather
 * than doubled.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.activities.base.IBookOpenSupportingScreenManager;
import com.zalratec.books.gui.fragments.LibraryFragment;
import com.zalratec.books.gui.fragments.LoadingBookFragment;
import com.zalratec.books.gui.fragments.OpeningBookFragment;
import com.zalratec.books.gui.fragments.PromoDialogFragment;
import com.zalratec.books.gui.views.ViewLocation;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BookOpenScreenManager implements IBookOpenSupportingScreenManager {


    private static final String TAG = "vg";

    protected BookOpenScreenManager(@NonNull final FragmentActivity activity) {
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    // Actions that could not be performed right away and are retried later.
    @NonNull
    private final ConcurrentLinkedQueue<ScreenAction> pendingActions =
            new ConcurrentLinkedQueue<>();

    /**
     * Runs the actions queued so far, in the order they were added. One that fails again is
     * queued for the next call.
     */
    public final void processPendingActions() {
        // The size is taken once, so an action that fails again and is re-queued during this pass
        // waits for the next call: with one queued action that fails again, the loop polls once
        // and leaves the new copy in the queue.
        int count = pendingActions.size();
        while (count-- > 0) {
            ScreenAction action = pendingActions.poll();
            // poll returns null if another thread drained the queue after the size was read.
            if (action != null) {
                switch (action.kind) {
                    case ScreenAction.Kind.SHOW_LIBRARY:
                        showLibrary();
                        break;
                }
            }
        }
    }

    public void showPdfReaderDialog(@NonNull final Intent intent,
                                            final int themeId,
                                            final long configuratorOpenBookTime) {
        PromoDialogFragment.newInstance(intent, themeId, configuratorOpenBookTime).show(
                fragmentManager, PromoDialogFragment.class.getName());
    }

    public final void showLibrary() {
        try {
            LibraryFragment fragment = new LibraryFragment();
            // Popping the whole back stack inclusively makes the library the root screen, with
            // nothing left to go back to.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.viewContents, fragment, "Library")
                    .commitAllowingStateLoss();
        } catch (IllegalStateException ie) {
            // The failed attempt is kept and replayed by processPendingActions.
            ScreenAction action = new ScreenAction(ScreenAction.Kind.SHOW_LIBRARY);
            pendingActions.add(action);
        }
    }

    @NonNull
    public FragmentManager fragmentManager;

    public LoadingBookFragment loadingFragment;

    @Override
    public void initializeLoadingScreen() {
        // Lookup order is the held field, then the fragment registered under "LoadingBook", then a
        // new instance.
        if (this.loadingFragment == null) {
            this.loadingFragment = (LoadingBookFragment) fragmentManager.findFragmentByTag("LoadingBook");
        }
        if (this.loadingFragment == null) {
            this.loadingFragment = new LoadingBookFragment();
        }
        // Skipping an already added fragment avoids replacing it with itself.
        if (!loadingFragment.isAdded()) {
            fragmentManager.beginTransaction().replace(R.id.viewLoading, loadingFragment, "LoadingBook")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void setLoadingScreenVisibility(final boolean visible, final boolean animated) {
        LoadingBookFragment fragment = loadingFragment;
        // Before initializeLoadingScreen the field is null and the call does nothing.
        if (fragment != null) {
            fragment.setLoadingMode(visible, animated);
        }
    }

    /**
     * One tag is shared by show and close so closeOpeningBookFragment can find what
     * showOpeningBookFragment added.
     */
    private static final String openingFragmentTag = OpeningBookFragment.class.getSimpleName();

    @Override
    public void showOpeningBookFragment(@NonNull final BookInfo bookInfo,
                                        @Nullable final ViewLocation coverViewLocation,
                                        final Drawable bookCoverIcon) {
        // Removing any existing fragment first keeps at most one under the tag; the remove and the
        // add are separate transactions that run in the order they were committed.
        closeOpeningBookFragment();

        // A null cover location passes 0 for offset, width and height.
        OpeningBookFragment fragment = OpeningBookFragment.newInstance(
                bookInfo,
                coverViewLocation == null ?
                        0 : coverViewLocation.offsetLeft,
                coverViewLocation == null ?
                        0 : coverViewLocation.offsetTop,
                coverViewLocation == null ?
                        0 :coverViewLocation.width,
                coverViewLocation == null ?
                        0 : coverViewLocation.height);
        fragment.setBookCoverDrawable(bookCoverIcon);

        fragmentManager.beginTransaction()
                .add(R.id.viewLoading, fragment, openingFragmentTag)
                .commitAllowingStateLoss();
    }

    @Override
    public void closeOpeningBookFragment() {
        OpeningBookFragment openingBookFragment =
                (OpeningBookFragment) fragmentManager.findFragmentByTag(
                        openingFragmentTag);
        if (openingBookFragment != null) {
            fragmentManager.beginTransaction().remove(openingBookFragment)
                    .commitAllowingStateLoss();
        }
    }
}
