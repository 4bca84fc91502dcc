/*
 * Base class for one section page of the book navigation screen (chapters, bookmarks or quotes).
 * createView resolves the book from the id argument and reuses the opened current book or opens
 * it. Handling OPENBOOK builds the RecyclerView from the adapter the subclass supplies in
 * getItemsAdapter, then calls onListPopulated. Item counts go to an observer set through
 * setItemsCountChangeObserver. Tapping an item opens the book at that position and leaves the
 * screen.
 */
package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.gui.activities.IFullScreenSupportingActivity;
import com.zalratec.books.gui.views.LineDividerItemDecoration;
import com.zalratec.books.gui.views.NavigationBarHelper;
import com.zalratec.books.utils.StatisticsHelper;

import java.io.FileNotFoundException;
import java.util.Locale;

public abstract class BookNavigationSectionFragment extends BaseFragment implements EngBookListener,
        IItemCountChangeObservable {

    protected static final String ARG_LONG_BOOK_ID = "book_id";
    /**
     * Set by subclasses. While null, no item counts are reported and no navigation analytics are
     * logged.
     */
    @Nullable
    protected SectionType sectionType;
    protected RecyclerView rvNavigationItems;
    protected TextView tvNoNavigationItems;
    protected BookManager bookManager;
    @Nullable
    private RecyclerView.Adapter<?> itemsAdapter;

    @Nullable
    protected Book currentBook;
    @Nullable
    private BookInfo bookInfo;
    @Nullable
    private IItemCountChangeObserver itemCountChangeObserver;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createView(inflater, container, R.layout.fragment_book_navigation_section);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof IFullScreenSupportingActivity)) {
            throw new RuntimeException(context.toString()
                    + " must implement IFullScreenSupportingActivity");
        }

        if (!(context.getApplicationContext() instanceof App)) {
            throw new RuntimeException(context.getApplicationContext().toString()
                    + " must be instance of App");
        }

        // bookManager must be set here before createView, which calls it to resolve and open the
        // book.
        bookManager = ((App)context.getApplicationContext()).getBookManager();
    }

    @UiThread
    private void showToast(@NonNull String text) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }


    @NonNull
    protected View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @LayoutRes int layoutResourceId) {
        View rootView = inflater.inflate(layoutResourceId, container, false);
        rvNavigationItems = rootView.findViewById(R.id.rvBookNavigationItems);
        tvNoNavigationItems = rootView.findViewById(R.id.tvNoNavigationItems);


        Bundle args = getArguments();

        if (args != null) {
            bookInfo = bookManager.getBookById(getContext(), args.getLong(ARG_LONG_BOOK_ID, -1));
        }

        if (bookInfo != null) {
            currentBook = bookManager.getCurrentBook();

            if (currentBook != null && currentBook.isOpened()) {
                if (bookInfo.getId() == currentBook.getBookInfo().getId())
                    engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID.OPENBOOK, EngBookMyType.TAL_NOTIFY_RESULT.OK);
                else currentBook = null;
            }

            if (currentBook == null) {
                try {
                    currentBook = bookManager.openBook(bookInfo);

                    if (currentBook == null) {
                        showToast(getString(R.string.err_failed_to_open_book,
                                bookInfo.getFilePath()));
                    }
                } catch (FileNotFoundException err) {
                    showToast(getString(R.string.err_failed_to_open_book, bookInfo.getFilePath()));
                }
            }
        }

        // Pads the content so it is not hidden behind an overlapping system navigation bar.
        new NavigationBarHelper().addViewContentOffsetsForOverlappingNavigationBar(
                inflater.getContext(), rootView);

        return rootView;
    }

    /**
     * Reports 0 until an adapter exists. For example, an observer set before the list is built
     * first gets (sectionType, 0), then the real count once OPENBOOK sets the adapter.
     */
    protected void onObservableItemsCountChanged() {
        if (itemCountChangeObserver != null && sectionType != null) {
            int itemsCount = itemsAdapter != null ? itemsAdapter.getItemCount() : 0;

            itemCountChangeObserver.onItemsCountChanged(sectionType, itemsCount);
        }
    }

    /**
     * Shows the empty-state text only when the attached adapter has zero items; with no adapter
     * yet, nothing changes.
     */
    protected void updateNoItemsScreenVisibility() {
        if( rvNavigationItems != null && rvNavigationItems.getAdapter() != null ) {
            boolean hasItems = rvNavigationItems.getAdapter().getItemCount() > 0;
            tvNoNavigationItems.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Does nothing with no book, or when blockActionForNonSubscribed returns true for this book
     * and position.
     */
    protected void navigateToPosition(int position) {
        if( currentBook != null && !blockActionForNonSubscribed(currentBook, position) ) {
            openBookAtPosition(currentBook, position);
        }
    }

    /**
     * Overrides must call super, because this navigates the book, logs a navigation event with a
     * fixed label per section type, and then presses back on the activity.
     */
    @CallSuper
    protected void openBookAtPosition(@NonNull Book book, int position) {
        book.navigateToPosition(position, true);

        String screenNameForAnalytics = null;

        if (sectionType != null && bookInfo != null) {
            switch (sectionType) {
                case ST_CHAPTERS:
                    screenNameForAnalytics = "Переход из оглавления";
                    break;
                case ST_BOOKMARKS:
                    screenNameForAnalytics = "Переход по закладкам";
                    break;
                case ST_QUOTES:
                    screenNameForAnalytics = "Переход по цитатам";
                    break;
            }

            StatisticsHelper statisticsHelper = new StatisticsHelper();

            statisticsHelper.logBookNavigateEvent(bookInfo, screenNameForAnalytics);
        }
        if( getActivity() != null ) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {
        switch (id) {
            case OPENBOOK:
                if (currentBook != null && currentBook.isOpened()) {
                    bookInfo = currentBook.getBookInfo();

                    // Initialize items adapter and update items list
                    itemsAdapter = getItemsAdapter();

                    // The list is only wired up when the subclass returns an adapter and the
                    // fragment still has a context, but onListPopulated runs either way.
                    if (itemsAdapter != null && getContext() != null) {
                        rvNavigationItems.setLayoutManager(
                                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                                        false));
                        rvNavigationItems.addItemDecoration(
                                new LineDividerItemDecoration(
                                        ContextCompat.getColor(getContext(),
                                                R.color.item_separator_contents_screen),
                                        getResources().getDimensionPixelOffset(R.dimen.padding_sides_book_navigation_items_visible_area)));
                        rvNavigationItems.setAdapter(itemsAdapter);
                        updateNoItemsScreenVisibility();
                        onObservableItemsCountChanged();
                    }

                    onListPopulated();
                } else
                    showToast(String.format(Locale.getDefault(), "Failed to open book %s",
                            (bookInfo != null ? bookInfo.getFilePath() : "null")));
                break;
            default:
                break;
        }
    }

    @Nullable
    protected abstract RecyclerView.Adapter<?> getItemsAdapter();

    protected void onListPopulated() {

    }

    public enum SectionType {
        ST_CHAPTERS,
        ST_BOOKMARKS,
        ST_QUOTES
    }

    @Override
    public void setItemsCountChangeObserver(@Nullable IItemCountChangeObserver callback) {
        itemCountChangeObserver = callback;
        onObservableItemsCountChanged();
    }
}
