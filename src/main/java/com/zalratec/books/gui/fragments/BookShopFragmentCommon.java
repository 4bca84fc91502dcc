/*
 * Shared base for paginated book shop lists. It inflates the list layout, wraps the recycler view
 * in a BookPaginatorViewController, and loads pages through the subclass's presenter. The first
 * page loads on start when the cache is empty, later pages load when the list reaches the bottom,
 * and the error overlay retries. The MVP view callbacks update the list controls and the
 * controller. Lifecycle order matters: onCreate reads saved scroll state, init applies it once,
 * onStart sets isVisible and loads, and onStop clears isVisible so loading and list callbacks are
 * skipped while stopped.
 */
package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.activities.ICustomActionBarHolder;
import com.zalratec.books.gui.activities.IMainActivity;
import com.zalratec.books.gui.adapters.DownloadableBookListAdapter;
import com.zalratec.books.gui.adapters.OnItemViewClickListener;
import com.zalratec.books.gui.views.ICustomActionBar;
import com.zalratec.books.gui.views.viewcontroller.BookPaginatorViewController;
import com.zalratec.books.gui.views.viewcontroller.DownloadableListItemsControls;
import com.zalratec.books.gui.views.viewcontroller.PaginatorRecyclerView;
import com.zalratec.books.mvp.presenters.BookShopListPresenter;
import com.zalratec.books.mvp.views.IBestsellersMvpView;
import com.zalratec.books.mvp.views.IMainView;
import com.zalratec.books.utils.DynamicPermissionsHelper;
import com.zalratec.books.utils.StatisticsHelperCommon;
import com.zalratec.books.utils.SystemUtils;

import java.util.List;
import java.util.Locale;

public abstract class BookShopFragmentCommon extends BaseFragment
        implements IItemsDisplayModeChangeable, BookPaginatorViewController.IEmptyDataCallback,
        IBestsellersMvpView {
    private static final String LOG_TAG = "BookShopFragmentCommon";

    /**
     * Bundle key under which the layout manager's scroll state is saved and restored.
     */
    private static final String LIST_VIEW_STATE = "list_view_state";

    protected PaginatorRecyclerView rvBookList;
    private DownloadableListItemsControls listItemsControls;
    protected BookPaginatorViewController bookCollectionViewController;
    /**
     * True only between onStart and onStop; loading and several presenter callbacks do nothing
     * while it is false.
     */
    protected boolean isVisible;

    /**
     * Holds state read in onCreate until init applies it; it is then cleared so it is applied only
     * once.
     */
    private Parcelable listViewState;

    /**
     * Starts in list mode and is flipped by changeLibraryDisplayMode.
     */
    protected boolean showAsList = true;

    protected ICustomActionBar customActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only stored here, because the list views do not exist until onCreateView.
            listViewState = savedInstanceState.getParcelable(LIST_VIEW_STATE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_bookshop, container, false);
        rvBookList = fragmentView.findViewById(R.id.rvBookList);
        listItemsControls = fragmentView.findViewById(R.id.downloadableListItemsControls);

        // Runs after both views are found, since the controller and the loading indicators use
        // them.
        init(inflater.getContext());

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These checks fail fast on attach; casts elsewhere to IMainActivity and
        // ICustomActionBarHolder rely on them.
        if (!(context instanceof IMainActivity)) {
            throw new RuntimeException(context.toString() + " must implement IMainActivity");
        }

        if (!(context instanceof IMainView)) {
            throw new RuntimeException(context.toString() + " must implement IMainView");
        }

        if (!(context instanceof DynamicPermissionsHelper.IPermissionHelperActivity)) {
            throw new RuntimeException(context.toString() + " must implement DynamicPermissionsHelper.IPermissionHelperActivity");
        }

        if (!(context instanceof StatisticsHelperCommon.IScreenNameChangeListener)) {
            throw new RuntimeException(context.toString() + " must implement StatisticsHelper.IScreenNameChangeListener");
        }

        if (!(context.getApplicationContext() instanceof App)) {
            throw new RuntimeException(context.getApplicationContext().toString() + " must be instance of App");
        }

        if (!(context instanceof ICustomActionBarHolder)) {
            throw new RuntimeException(context.toString() + " must implement ICustomActionBarHolder");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (bookCollectionViewController != null) {
            bookCollectionViewController.release();
        }
        // Восстановить видимость кнопки меню в тулбаре
        if (customActionBar != null) {
            // Shows the toolbar menu button again, after onStart hid it.
            customActionBar.setActionMenuVisibility(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Настройка внешнего вида кастомного Action bar
        if (getContext() != null) {
            customActionBar = ((ICustomActionBarHolder) getContext()).getCustomActionBar();
            if (customActionBar != null) {
                customActionBar.setTitle(getString(R.string.menu_item_bestsellers), 1);
                customActionBar.setActionBarAppearance(
                        ContextCompat.getDrawable(getContext(), R.drawable.shape_background_action_bar),
                        ContextCompat.getColor(getContext(), R.color.text_action_bar));
                customActionBar.getMenuView().getMenu().clear();
                // Hides the toolbar menu while this screen is shown; onDetach sets it back to 0.
                customActionBar.setActionMenuVisibility(8);
                customActionBar.setSearchIconVisibility(true);
            }
        }

        // Set before loading, because loadBestsellersFirstPartIfEmptyCache does nothing while
        // isVisible is false.
        isVisible = true;
        loadBestsellersFirstPartIfEmptyCache(getPresenter().getSearchQuery());
    }

    @Override
    public void onStop() {
        isVisible = false;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Сохранить позицию и смещение прокрутки списка книг
        if (rvBookList != null && rvBookList.getLayoutManager() != null) {
            // Nothing is saved when there is no layout manager, so onCreate finds no state and the
            // list starts at the top.
            Parcelable listViewState = rvBookList.getLayoutManager().onSaveInstanceState();
            outState.putParcelable(LIST_VIEW_STATE, listViewState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Обновить панельку последней прочтенной книги
        getPresenter().refreshLastReadBook();
    }

    @Override
    public void showEmptyDataPlaceholder(boolean show) {
        // Also called by the paginator controller, which received this fragment as its
        // IEmptyDataCallback.
        listItemsControls.setNoDataMessagePanelVisibility(show);
    }

    /**
     * Загрузить первую порцию, если кэш пуст
     */
    public void loadBestsellersFirstPartIfEmptyCache(@Nullable String searchQuery) {
        // Skips the request when the presenter already holds items, so returning to the screen
        // reuses the cache instead of refetching.
        if (isVisible) {
            if (getPresenter().getLoadedBestsellers().size() == 0) {
                int leftItemsCount = getPresenter().itemsCountToLoad();
                int currentOffset = 0;
                if (bookCollectionViewController != null) {
                    // The offset is 0 until the controller exists; otherwise it is the
                    // controller's current page offset.
                    currentOffset = bookCollectionViewController.getCurrentPageOffset();
                }
                loadBestsellers(currentOffset, leftItemsCount, searchQuery);
            }
        }
    }

    protected void init(@NonNull Context context) {
        bookCollectionViewController = new BookPaginatorViewController(context, rvBookList, this);

        // Вызываем логику наследника, после установки контроллера коллекции
        setItemDecoration(context);

        // The subclass builds the adapter, and showAsList sets its initial layout mode.
        bookCollectionViewController.setAdapter(getDownloadableBoolListAdapter(context), showAsList);
        // Восстановить сохранённое состояние списка
        if (listViewState != null) {
            // Restoring gets the number of items already loaded along with the saved state.
            bookCollectionViewController.restoreInstanceState(listViewState,
                    getPresenter().getLoadedBestsellers().size());
            listViewState = null;
        }

        bookCollectionViewController.setScrollToBottomListener(new BookPaginatorViewController.IScrollToBottomListener() {
            @Override
            public void onScrolledToTheBottom(int nextItemOffset) {
                if (bookCollectionViewController != null) {
                    int leftItemsCount = getPresenter().itemsCountToLoad();
                    // A new request starts only when none is running and the presenter reports
                    // items left to load.
                    if (!getPresenter().isLoadingBestsellers() && leftItemsCount > 0) {
                        // Загрузить очередную порцию ссылок на книги
                        loadBestsellers(nextItemOffset, leftItemsCount,
                                getPresenter().getSearchQuery());
                    } else {
                        // Показать индикатор дозагрузки, если он ещё не показан
                        if (listItemsControls.getMode() != DownloadableListItemsControls.ListMode.LoadingMore) {
                            listItemsControls.onLoadingMoreStarted();
                        }
                    }
                }
            }

            @Override
            public boolean canDownloadMore(int nextItemOffset) {
                // Неполная страница означает, что список загружен до конца
                boolean pageMayHaveMore = (nextItemOffset % 20) == 0;
                if (pageMayHaveMore) {
                    // Even at a full-page boundary, paging stops once the presenter reports
                    // nothing left to load.
                    pageMayHaveMore = getPresenter()
                            .itemsCountToLoad() > 0;
                }
                return pageMayHaveMore;
            }
        });
    }

    private void loadBestsellers(int firstItemOffset, int itemsCountToLoad,
                                 @Nullable String searchQuery) {
        // With a count of 0 or less nothing is requested, but the empty placeholder is still
        // hidden below.
        if (itemsCountToLoad > 0) {
            // The full first-load indicator shows when starting at offset 0 or when the list is at
            // its top, such as a retry over an empty list; otherwise the smaller load-more
            // indicator shows.
            if (firstItemOffset == 0 || rvBookList.computeVerticalScrollOffset() == 0) {
                listItemsControls.onFirstLoadingStarted();
            } else {
                listItemsControls.onLoadingMoreStarted();
            }

            // The request goes to the presenter; results come back to this class through view
            // callbacks such as onMoreItemsLoaded and onError.
            getPresenter().requestBestsellers(firstItemOffset, itemsCountToLoad,
                    searchQuery);
        }

        // The no-data panel is hidden whenever a load is attempted.
        showEmptyDataPlaceholder(false);
    }

    protected abstract void setItemDecoration(@NonNull Context context);

    /**
     * Retry handler for the error overlay: it reloads from the controller's current page with the
     * remaining count and the current search query.
     */
    private void onOverlayClick(View view) {
        int leftItemsCount = getPresenter().itemsCountToLoad();
        loadBestsellers(bookCollectionViewController.getCurrentPageOffset(),
                leftItemsCount, getPresenter().getSearchQuery());
    }

    @NonNull
    protected abstract BookShopListPresenter getPresenter();

    @Override
    public void onMoreItemsLoaded(int itemsLoaded) {
        if (isVisible) {
            listItemsControls.onIdle();
            // Tells the controller how many items arrived so it can add them to the list.
            bookCollectionViewController.onNewItemsLoaded(itemsLoaded);
        }
    }

    protected abstract OnItemViewClickListener<BookInfo> getOnItemClickListener();

    protected abstract OnItemViewClickListener<BookInfo> getOnItemCancelClickListener();

    @Override
    public abstract void openBook(@NonNull BookInfo bookInfo);

    protected abstract DownloadableBookListAdapter getDownloadableBoolListAdapter(@NonNull Context context);

    @Override
    public void onError(@NonNull ErrorInfo errorInfo) {
        if (isVisible) {
            // Нет интернета или возникла проблема на сервере
            String errorText = errorInfo.message;
            int errorCode = errorInfo.code;
            // A nonzero code is appended to the text, e.g. "timeout" with code 504 becomes
            // "timeout \n(code = 504)"; Locale.US keeps the digits in ASCII form.
            if (errorCode != 0) {
                errorText = String.format(Locale.US, "%s \n(code = %d)", errorText,
                        errorCode);
            }
            if (getContext() != null) {
                SystemUtils systemUtils = new SystemUtils();
                boolean isNetworkAvailable = systemUtils.isNetworkConnected(getContext());
                // The user sees "failed to get data" when a network is connected and "no internet"
                // when it is not.
                @StringRes int messageId = isNetworkAvailable ? R.string.err_failed_to_get_data : R.string.err_no_internet;
                String errorMsg = getString(messageId);

                // The raw server text and code are added only in debug builds.
                if (App.isDebug()) {
                    errorMsg += "\n" + errorText;
                }

                // A tap on the error overlay runs onOverlayClick, which retries the load.
                listItemsControls.onError(errorMsg, this::onOverlayClick);
            }
            // Runs even when there is no context, so the no-data panel never shows on top of an
            // error.
            showEmptyDataPlaceholder(false);
        }
    }

    @Override
    public void showMessage(@StringRes int messageId, boolean shortMessage) {
        if (getContext() != null) {
            // shortMessage chooses between the short and the long toast duration.
            Toast.makeText(getContext(), messageId, shortMessage ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showMessage(@NonNull String message, boolean shortMessage) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, shortMessage ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBookDownloadsProgressUpdated(@NonNull List<BookInfo> booksToUpdate) {
        if (bookCollectionViewController != null) {
            bookCollectionViewController.updateBookDownloadsProgress(booksToUpdate);
        }
    }

    @Override
    public void onBookDownloadFinished(@NonNull BookInfo bookInfo) {
        if (bookCollectionViewController != null) {
            // The presenter reloads its list from the cache before the row is redrawn, so the row
            // can show the finished download.
            getPresenter().refreshLoadedBestsellersFromCache();
            bookCollectionViewController.refreshBookListItemByServerId(bookInfo.getServerId());
        }
    }

    @Override
    public void updateServerBookInList(long serverId) {
        if (bookCollectionViewController != null) {
            bookCollectionViewController.refreshBookListItemByServerId(serverId);
        }
    }

    @Override
    public void changeLibraryDisplayMode() {
        // The toggle applies at once when the controller exists; otherwise the next init reads the
        // new value.
        showAsList = !showAsList;
        if (bookCollectionViewController != null) {
            bookCollectionViewController.updateViewMode(showAsList);
        }
    }
}
