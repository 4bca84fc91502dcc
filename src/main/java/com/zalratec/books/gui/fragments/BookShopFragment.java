/*
 * Shows the shop's bestseller list on top of the shared paginated list logic in
 * BookShopFragmentCommon. The fragment supplies the presenter, adapter and click listeners the
 * base class asks for, and adjusts the custom action bar after the base setup. Tapping a book
 * caches the cover location with the activity and then checks authorization. If authorization is
 * needed, the click is stored as a postponed action, and executePostponedAction replays it once a
 * subscription succeeds. Otherwise the presenter opens or downloads the book. The cancel button on
 * an item cancels that book's download through the same presenter.
 */
package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.activities.ICustomActionBarHolder;
import com.zalratec.books.gui.activities.IMainActivity;
import com.zalratec.books.gui.adapters.DownloadableBookListAdapter;
import com.zalratec.books.gui.adapters.OnItemViewClickListener;
import com.zalratec.books.mvp.presenters.BookShopListPresenter;
import com.zalratec.books.mvp.presenters.ServerBookDownloaderPresenter;
import com.zalratec.books.mvp.views.IBestsellersMvpView;
import com.zalratec.books.mvp.views.ISubscribeMvpView;

public class BookShopFragment extends BookShopFragmentCommon
        implements IItemsDisplayModeChangeable, IBestsellersMvpView, ISubscribeMvpView {
    /**
     * Package-private on purpose: the presenters binder in this package assigns this field
     * directly.
     */
    @InjectPresenter(tag = "BestsellerListPresenter", type = PresenterType.GLOBAL)
    BookShopListPresenter bestsellerListPresenter;

    @ProvidePresenter(tag = "BestsellerListPresenter", type = PresenterType.GLOBAL)
    @NonNull
    static BookShopListPresenter createBestsellerListPresenter() {
        // Each call builds a fresh list presenter wrapping its own ServerBookDownloaderPresenter.
        return new BookShopListPresenter(new ServerBookDownloaderPresenter());
    }

    @Override
    public void onStart() {
        // super.onStart() has already configured the action bar and started the first load, so the
        // settings below run afterwards and override the base ones.
        super.onStart();
        if (getContext() != null) {
            customActionBar = ((ICustomActionBarHolder) getContext()).getCustomActionBar();
            if (customActionBar != null) {
                customActionBar.setTitle(getString(R.string.menu_item_bestsellers), 1);
                customActionBar.setActionBarAppearance(
                        ContextCompat.getDrawable(getContext(), R.drawable.shape_background_action_bar),
                        ContextCompat.getColor(getContext(), R.color.text_action_bar));
                customActionBar.getMenuView().getMenu().clear();
                // Replaces the menu visibility value the base onStart set; the search icon shown
                // by the base class is left as it is.
                customActionBar.setActionMenuVisibility(4);
            }
        }
    }

    @Override
    protected void setItemDecoration(@NonNull Context context) {
        // Не применяется
    }

    @NonNull
    @Override
    protected BookShopListPresenter getPresenter() {
        // The base class drives loading and callbacks through this method, so it and the click
        // handlers share this one injected instance.
        return bestsellerListPresenter;
    }

    @Override
    protected OnItemViewClickListener<BookInfo> getOnItemCancelClickListener() {
        // The method reference fits OnItemViewClickListener's (view, item, position) shape; view
        // and position go unused.
        return this::onCancelDownloadClicked;
    }

    @SuppressWarnings("unused")
    private void onCancelDownloadClicked(View view, BookInfo bookInfo, int position) {
        // Пользователь отменил загрузку бестселлера
        bestsellerListPresenter.cancelBookDownload(view.getContext(), bookInfo, true);
    }

    @Override
    protected OnItemViewClickListener<BookInfo> getOnItemClickListener() {
        return this::onBookClicked;
    }

    private void onBookClicked(View view, BookInfo bookInfo, int position) {
        long serverId = bookInfo.getServerId();
        if (getActivity() != null) {
            // The cover view is looked up inside the clicked row and cached before the
            // authorization check, so it is stored even when the click gets postponed.
            ImageView bookCoverImageView = view.findViewById(R.id.imgBookCover);
            ((IMainActivity) getActivity()).cacheClickedCoverImageLocation(bookCoverImageView);
        }
        handleBestsellerClick(serverId);
    }

    @Override
    protected DownloadableBookListAdapter getDownloadableBoolListAdapter(@NonNull Context context) {
        boolean hideEmptyAuthorView = context.getResources().getBoolean(R.bool.hide_empty_author_view_book_list);
        // Built over the presenter's list of loaded bestsellers. showAsList chooses list or grid
        // layout from the start, and the resource flag decides whether empty author fields are
        // hidden.
        return new DownloadableBookListAdapter(bestsellerListPresenter.getLoadedBestsellers(),
                getOnItemClickListener(), null, null, getOnItemCancelClickListener(), showAsList,
                hideEmptyAuthorView);
    }

    private void handleBestsellerClick(long serverId) {
        if (getActivity() != null) {
            // Если это книга, ранее уже загруженная, то показывается надпись об открытии,
            // а не о загрузке
            BookInfo bookInfo = bestsellerListPresenter.getBookByServerId(serverId);
            // A book counts as already stored only when the presenter finds it and it has a
            // persistent id; a null lookup is treated as a new download.
            boolean bookAlreadyInDb = bookInfo != null && bookInfo.hasPersistentId();

            @StringRes int trialTitle = bookAlreadyInDb
                    ? R.string.tvTrialTitle_authorize_open
                    : R.string.tvTrialTitle_authorize_download;

            String statisticsEventTitle = bookAlreadyInDb ? "При чтении книги" : "При загрузке книги";

            // Returns true when the user must authorize first; both the prompt text and the
            // statistics label depend on whether this is an open or a download.
            boolean authRequested = blockActionForNonAuthorized(getString(trialTitle), serverId, statisticsEventTitle);
            if (authRequested) {
                // Запоминание действия, которое надо выполнить позже
                setPostponedActionDetails(0, serverId);
            } else {
                // Passing the activity lets the presenter open or download the book for this
                // server id.
                bestsellerListPresenter.onBestsellerClicked(getActivity(), serverId);
            }
        }
    }

    /**
     * Intentionally empty: this screen shows no footer progress indicator.
     */
    @Override
    public void showFooterProgressIndicator(boolean visible) {
    }

    @Override
    public void onMoreItemsLoaded(int itemsLoaded) {
        super.onMoreItemsLoaded(itemsLoaded);
        // In debug builds the title gains the loaded count, e.g. 40 loaded items give the
        // bestsellers title followed by " (40)"; the call runs after super so the list is updated
        // first.
        if (isVisible && App.isDebug() && bestsellerListPresenter.getLoadedBestsellers().size() > 0) {
            customActionBar.setTitle(getString(R.string.menu_item_bestsellers)
                    + " (" + bestsellerListPresenter.getLoadedBestsellers().size() + ")");
        }
    }

    @Override
    public void openBook(@NonNull BookInfo bookInfo) {
        // "Бестселлеры" is passed to the reader as the label of where the book was opened from.
        if (getActivity() != null) {
            ((IMainActivity) getActivity()).openReader(bookInfo, "Бестселлеры");
        }
    }

    @Override
    protected boolean executePostponedAction(int bestsCount, long serverId, boolean subscribed,
                                             @Nullable Boolean hideAdditive) {
        boolean result = false;
        // Only a successful subscription replays the click; it goes through handleBestsellerClick
        // again, so the authorization check runs once more. bestsCount and hideAdditive are
        // ignored, and the return value tells whether anything ran.
        if (subscribed) {
            handleBestsellerClick(serverId);
            result = true;
        }

        return result;
    }
}
