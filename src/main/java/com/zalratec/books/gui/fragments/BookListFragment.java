/*
 * Shows the library book list on top of BookListFragmentCommon, adding paging, per-book download
 * progress and click handling that is routed to libraryPresenter. init wraps the shared
 * bookCollectionViewController in a BookPaginatorViewController that tells the presenter when the
 * list is scrolled to the bottom. That same object is kept in paginatorViewController so
 * onMoreItemsLoaded and onBookDownloadFinished can reach it, and onDestroyView clears its
 * listener. The adapter built in getBookListAdapter receives four click listeners, each of which
 * calls a handler here. Presenter callbacks then update the footer spinner, download progress and
 * single rows in place.
 */
package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalratec.books.R;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.activities.IMainActivity;
import com.zalratec.books.gui.adapters.BookListAdapter;
import com.zalratec.books.gui.adapters.OnItemViewClickListener;
import com.zalratec.books.gui.views.viewcontroller.BookPaginatorViewController;

import java.util.List;

public class BookListFragment extends BookListFragmentCommon
{
    private static final String TAG =
            BookListFragment.class.getSimpleName();


    /**
     * This is the same object as bookCollectionViewController after init; it stays null if init
     * ran without a Context.
     */
    private BookPaginatorViewController paginatorViewController;
    /**
     * Footer spinner looked up in onCreateView; showFooterProgressIndicator does nothing while it
     * is null.
     */
    private ProgressBar footerProgressBar2;


    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        final View rootView =
                super.onCreateView(inflater, container, savedInstanceState);

        if (rootView != null) {
            footerProgressBar2 =
                    (ProgressBar) rootView.findViewById(R.id.prgLoadingFooter);
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Detaches the presenter from the paginator, so scroll-to-bottom events no longer reach it
        // once the view is gone.
        paginatorViewController.setScrollToBottomListener(null);
    }

    @Override
    protected void init()
    {
        // super.init runs first so that the base bookCollectionViewController exists before it is
        // wrapped.
        super.init();

        final Context context = getContext();
        if (context != null) {
            final BookPaginatorViewController bookPaginatorViewController =
                    new BookPaginatorViewController(context,
                                                    bookCollectionViewController,
                                                    null);
            bookPaginatorViewController.setScrollToBottomListener(
                    libraryPresenter);
            // Replacing the field makes every later call on bookCollectionViewController, from
            // this class and from the base, go to the paginator.
            bookCollectionViewController = bookPaginatorViewController;
            paginatorViewController = bookPaginatorViewController;
        }
    }

    @Override
    protected void fillBookList(@NonNull final List<BookInfo> books)
    {
        super.fillBookList(books);

        // Progress is reapplied only for a non-empty list, using the presenter's current download
        // progress, so the rows rebuilt by super show downloads that are still running.
        if (books.size() > 0) {
            bookCollectionViewController.updateDownloadProgress(
                    libraryPresenter.getBookDownloadsProgressInfo()
            );
        }
    }

    @Override
    protected void onBookItemClick(@NonNull final BookInfo bookItem)
    {
        libraryPresenter.onBookItemClick(getActivity(), bookItem);
    }

    @Override
    protected BookListAdapter getBookListAdapter(
            @NonNull final List<BookInfo> books)
    {
        // The card and the cover get separate listeners. A card tap goes to the presenter's
        // long-click handling, a cover tap opens the book, a cover long press shows the context
        // menu, and the stop control cancels a download.
        final OnItemViewClickListener<BookInfo> cardListener =
                (currentView, book, itemPosition) -> {
                    handleBookItemLongClick(currentView, book, itemPosition);
                };

        final OnItemViewClickListener<BookInfo> coverListener =
                (currentView, book, itemPosition) -> {
                    handleBookItemClick(currentView, book, itemPosition);
                };

        final OnItemViewClickListener<BookInfo> coverLongListener =
                (currentView, book, itemPosition) -> {
                    showContextMenu(books, currentView, book, itemPosition);
                };

        final OnItemViewClickListener<BookInfo> downloadStopListener =
                (currentView, book, itemPosition) -> {
                    handleDownloadCancel(currentView, book, itemPosition);
                };

        // This constructor takes the listeners in the order cover, card, cover long press,
        // download stop. All four share one type, so swapping two of them would compile and
        // silently swap their behaviours.
        return new BookListAdapter(books, coverListener,
                                   cardListener, coverLongListener,
                                   downloadStopListener,
                                   bookCollectionViewController.isShowAsList(),
                                   hideEmptyAuthorView);
    }

    private void handleBookItemLongClick(
            final View currentView,
            final BookInfo book,
            final int itemPosition)
    {
        libraryPresenter.onBookItemLongClick(book);
    }

    private void handleBookItemClick(
            final View currentView,
            final BookInfo book,
            final int itemPosition)
    {
        // The cover view's location is cached in the activity before the click is handled. This
        // requires the host activity to implement IMainActivity, or the cast throws.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final ImageView coverImageView =
                    (ImageView) currentView.findViewById(R.id.imgBookCover);

            ((IMainActivity) activity).cacheClickedCoverImageLocation(
                    coverImageView);
        }

        onBookItemClick(book);
    }

    private void showContextMenu(
            final List books,
            final View currentView,
            final BookInfo book,
            final int itemPosition)
    {
        // The raw List is the books parameter of getBookListAdapter, which is a List<BookInfo>, so
        // the unchecked cast holds.
        @SuppressWarnings("unchecked")
        List<BookInfo> bookList = (List<BookInfo>) books;

        showBookContextMenu(currentView, book, itemPosition, bookList);
    }

    private void handleDownloadCancel(
            final View currentView,
            final BookInfo book,
            final int itemPosition)
    {
        libraryPresenter.onDownloadCancelClicked(book);
    }

    @Override
    public void showFooterProgressIndicator(boolean showIndicator)
    {
        if (footerProgressBar2 != null) {
            footerProgressBar2.setVisibility(showIndicator ? View.VISIBLE :
                                                     View.GONE);
        }
    }

    @Override
    public void onBookRemoved(final long removedBookLocalId,
                              final long removedBookServerId)
    {
        // A negative server id is ignored. The row is rebound with notifyItemChanged rather than
        // removed, and only when getPositionByServerId returns a position inside the adapter; any
        // negative or out-of-range result is skipped.
        if (removedBookServerId >= 0 && rvBookList != null) {
            final RecyclerView.Adapter adapter = rvBookList.getAdapter();
            if (adapter instanceof BookListAdapter) {
                final BookListAdapter bookListAdapter =
                        (BookListAdapter) adapter;
                final int itemPosition =
                        bookListAdapter.getPositionByServerId(
                                removedBookServerId);
                if (itemPosition >= 0 && itemPosition < adapter.getItemCount()) {
                    adapter.notifyItemChanged(itemPosition);
                }
            }
        }
    }


    /**
     * *********************************
     * Interface implementation
     * **********************************
     */
    @Override
    public void blockActionForNonAuthorizedIfRequiredOrProcessBookClick(
            @NonNull final BookInfo bookItem,
            @NonNull final String source)
    {
    }

    @Override
    public synchronized void onMoreItemsLoaded(final int newItemCount)
    {
        // Passes the number of newly loaded books to the paginator; the method is synchronized, so
        // calls on this fragment run one at a time.
        paginatorViewController.onNewItemsLoaded(newItemCount);
    }

    @Override
    public void onError(@NonNull final ErrorInfo errorInfo)
    {
        // Errors are only logged, using the ErrorInfo's toString; nothing is shown to the user.
        Log.e(TAG, new StringBuilder("onError: ").append(errorInfo.toString()).toString());
    }

    @Override
    public void onBookDownloadsProgressUpdated(
            @NonNull final List<BookInfo> downloadedBooks)
    {
        if (bookCollectionViewController != null) {
            // The update is skipped if no controller has been set up yet.
            bookCollectionViewController.updateBookDownloadsProgress(
                    downloadedBooks);
        }
    }

    @Override
    public void onBookDownloadFinished(@NonNull final BookInfo book)
    {
        if (paginatorViewController != null) {
            // Only the row whose server id matches the finished book is refreshed, not the whole
            // list.
            paginatorViewController.refreshBookListItemByServerId(book.getServerId());
        }
    }

    @Override
    public void updateServerBookInList(long bookId)
    {
    }
}
