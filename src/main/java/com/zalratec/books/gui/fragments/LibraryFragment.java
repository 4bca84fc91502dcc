/*
 * Library screen built on LibraryFragmentCommon that adds edit-mode handling: an action bar for
 * selected books, a cancel view that leaves edit mode, and a delete button dimmed when no server
 * book is selected. Book clicks pass an authorization check first. A blocked click is recorded as
 * a postponed action and replayed by executePostponedAction once it succeeds. The server download
 * callbacks are empty here.
 */
package com.zalratec.books.gui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.books.R;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.mvp.views.IServerBookDownloadMvpView;

import java.util.List;
import java.util.Set;

public class LibraryFragment extends LibraryFragmentCommon implements IServerBookDownloadMvpView {
    private static final String TAG4 = "LibraryFragment";

    /**
     * Stays fully opaque until onCreate reads the disabled alpha from resources.
     */
    private float disabledDeleteAlpha = 1f;

    public LibraryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue disabledAlphaValue = new TypedValue();
        getResources().getValue(R.dimen.alpha_tvDeleteBooks_disabled, disabledAlphaValue, true);
        disabledDeleteAlpha = disabledAlphaValue.getFloat();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The parent inflates the layout, and the cancel view is wired only when that returned a
        // view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            View tvCancel = view.findViewById(R.id.tvCancel);
            // Tapping the cancel view asks the presenter to leave edit mode.
            tvCancel.setOnClickListener(this::onOverlayClick);
        }

        return view;
    }

    private void onOverlayClick(View view) {
        presenter.onCancelEditModeClicked();
    }

    @Override
    public void setEditBookListModeEnabled(boolean isEnabled) {
        // The selected-books action bar shows only in edit mode. The menu is updated only when a
        // controller exists, before the common handling runs.
        layoutSelectedBooksActions.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        if (overflowMenuController != null) {
            overflowMenuController.setShowAsActionForSingleVisibleItem(true);
            overflowMenuController.updateToggleEditModeMenuItem(isEnabled);
        }

        super.setEditBookListModeEnabled(isEnabled);
    }

    @Override
    public void onBooksSelected(@NonNull Set<Long> selectedServerBookIdsList, int selectedHiddenBooksNumber, boolean isAnySelectedFromCategories) {
        super.onBooksSelected(selectedServerBookIdsList, selectedHiddenBooksNumber, isAnySelectedFromCategories);

        // Delete is enabled only when at least one server book id is selected. An empty set
        // disables it and dims it to disabledDeleteAlpha, while one id or more restores alpha 1.
        deleteBooksButton.setEnabled(!selectedServerBookIdsList.isEmpty());
        deleteBooksButton.setAlpha(deleteBooksButton.isEnabled() ? 1f : disabledDeleteAlpha);
    }

    @Override
    public void blockActionForNonAuthorizedIfRequiredOrProcessBookClick(@NonNull BookInfo book, @NonNull String clientFileName) {
        // When blocked, the click is saved with action id 0 and the book's server id.
        // executePostponedAction below ignores the action id and replays the click for that server
        // id.
        if (blockActionForNonAuthorized(book, clientFileName)){
            setPostponedActionDetails(0, book.getServerId());
        }
        else {
            FragmentActivity activity = getActivity();
            // Without an attached activity the click is dropped.
            if (activity != null) {
                presenter.onBookClickedActionAllowed(activity, book);
            }
        }
    }

    @Override
    protected boolean executePostponedAction(int postponedActionId, long bookIdSubscribed,
                                             boolean isSuccess, @Nullable Boolean isBookMoved) {
        boolean result = false;

        // Returns true only when the postponed action succeeded and the presenter still finds the
        // book by its server id; isBookMoved is not used.
        if (isSuccess){
            BookInfo book = presenter.getBookByServerId(bookIdSubscribed);
            if (book != null) {
                presenter.onBookItemClick(getActivity(), book);
                result = true;
            }
        }

        return result;
    }

    /**
     * None of these download and list callbacks does anything in this fragment.
     */
    @Override
    public synchronized void onMoreItemsLoaded(int itemsLoaded) {}

    @Override
    public void onBookRemoved(long idInSaveDir, long serverBookId) {}

    @Override
    public void onBookDownloadsProgressUpdated(@NonNull List<BookInfo> booksInProgressList) {}

    @Override
    public void onBookDownloadFinished(@NonNull BookInfo downloadedBook) {}

    @Override
    public void onError(@NonNull ErrorInfo errorInfo) {}

    @Override
    public void showFooterProgressIndicator(boolean isToShow) {}

    @Override
    public void updateServerBookInList(long bookServerId) {}
}
