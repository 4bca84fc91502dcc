/*
 * Shows the shelves held by ShelvesListPresenter in a paginated grid and updates the screen from
 * the view callbacks. onAttach checks the host's interfaces and reads the column count.
 * onCreateView then builds the grid, sets up the action bar, wires the pagination delegate, clears
 * the presenter cache and requests the first page. Every page request, whether initial, on scroll
 * or on retry, goes through fetchNextPage, which skips the call while a request is in flight.
 * onLoadingFirst, onLoadingMore, onMoreItemsLoaded and onError switch the
 * DownloadableListItemsControls between loading, idle and error states. Shelf clicks are passed to
 * presenter.onShelfClicked, and openShelfScreen replaces this fragment with the shelf's book list.
 */
package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.data.book.Shelf;
import com.zalratec.books.gui.activities.ICustomActionBarHolder;
import com.zalratec.books.gui.adapters.OnItemClickListener;
import com.zalratec.books.gui.adapters.ShelvesAdapter;
import com.zalratec.books.gui.views.ICustomActionBar;
import com.zalratec.books.gui.views.ListItemMarginsDecoration;
import com.zalratec.books.gui.views.viewcontroller.DownloadableListItemsControls;
import com.zalratec.books.gui.views.viewcontroller.PaginatorRecyclerView;
import com.zalratec.books.mvp.presenters.ShelvesListPresenter;
import com.zalratec.books.mvp.views.IShelvesListMvpView;
import com.zalratec.books.utils.StatisticsHelperCommon;
import com.zalratec.books.utils.SystemUtils;

import java.util.Locale;

/**
 * Fragment that shows the list of {@link Shelf} downloaded from server
 */
public class ShelvesListFragment extends MvpAppCompatFragment implements IShelvesListMvpView {

    private static final String TAG = "ShelvesListFragment";
    /**
     * With the GLOBAL type and a fixed tag, the presenter is kept by the library beyond this view.
     * The binder assigns this field, so it must not be private.
     */
    @InjectPresenter(tag = "ShelvesListPresenter", type = PresenterType.GLOBAL)
    ShelvesListPresenter presenter;
    private PaginatorRecyclerView paginatorRecyclerView;
    private DownloadableListItemsControls itemsControls;
    private ShelvesAdapter adapter;
    private ICustomActionBar customActionBar;
    /**
     * Routes adapter clicks to onShelfClick, which drops null shelves and clicks made while
     * detached before reaching the presenter.
     */
    private OnItemClickListener<Shelf> onItemClickListener = this::onShelfClick;
    /**
     * onAttach replaces this default with the grid_column_count_shelves resource. onAttach runs
     * before onCreateView, so the grid uses the resource value.
     */
    private int columnCount = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shelves_list, container, false);
        paginatorRecyclerView = view.findViewById(R.id.rvShelves);
        itemsControls = view.findViewById(R.id.downloadableListItemsControls);
        // Reset so that the first non-empty onMoreItemsLoaded after the view is re-created builds
        // an adapter for the new RecyclerView.
        adapter = null;

        if (getActivity() != null) {
            // Relies on onAttach having thrown for any context that lacks ICustomActionBarHolder.
            customActionBar = ((ICustomActionBarHolder) getActivity()).getCustomActionBar();
            if (customActionBar != null) {
                customActionBar.setTitle(getString(R.string.menu_item_best_shelves), 1);
                customActionBar.setActionBarAppearance(
                        ContextCompat.getDrawable(getActivity(), R.drawable.shape_background_action_bar),
                        ContextCompat.getColor(getActivity(), R.color.text_action_bar));

                // Empties the action bar's menu so this screen shows no menu items.
                customActionBar.getMenuView().getMenu().clear();
            }
        }

        if (getContext() != null) {
            paginatorRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                    columnCount));
            ListItemMarginsDecoration itemMarginsDecoration = new ListItemMarginsDecoration(getContext(),
                    R.dimen.margin_horizontal_shelf_list_item,
                    R.dimen.margin_vertical_shelf_list_item,
                    R.dimen.margin_top_first_shelf_list_item,
                    R.dimen.margin_bottom_last_shelf_list_item);
            paginatorRecyclerView.addItemDecoration(itemMarginsDecoration);
            // Scroll-triggered loads also go through fetchNextPage, so they get the same in-flight
            // guard as the first load and retries.
            paginatorRecyclerView.setPaginationDelegate(new PaginatorRecyclerView.IPaginationDelegate() {
                @Override
                public boolean canLoadMore() {
                    return presenter.canLoadMoreShelves();
                }

                @Override
                public void loadMore() {
                    fetchNextPage();
                }
            });
            // The presenter outlives the view, so its cache is cleared before the first fetch.
            // Together with adapter = null, this makes each new view load from scratch.
            presenter.clearCache();
            fetchNextPage();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof StatisticsHelperCommon.IScreenNameChangeListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement StatisticsHelper.IScreenNameChangeListener");
        }

        if (!(context instanceof ICustomActionBarHolder)) {
            throw new RuntimeException(context.toString()
                    + " must implement ICustomActionBarHolder");
        }
        columnCount = context.getResources().getInteger(R.integer.grid_column_count_shelves);
        customActionBar = ((ICustomActionBarHolder) context).getCustomActionBar();
    }

    /**
     * Skips the request while the presenter reports one in progress, so repeated scroll callbacks
     * do not start overlapping requests.
     */
    final void fetchNextPage() {
        if (!presenter.isProcessingGetShelvesRequest()) {
            presenter.fetchMoreShelves();
        }
    }

    @Override
    public void onLoadingFirst() {
        itemsControls.onFirstLoadingStarted();
    }

    @Override
    public void onLoadingMore() {
        itemsControls.onLoadingMoreStarted();
    }

    @Override
    public void onMoreItemsLoaded(int totalLoadedItems) {
        itemsControls.onIdle();
        // With zero items, only the idle state is set; the list and title stay unchanged.
        if (totalLoadedItems > 0 && getContext() != null) {
            if (adapter == null) {
                // Built once, on the first non-empty page, over the presenter's shelf list, with
                // the application context rather than the fragment's.
                adapter = new ShelvesAdapter(getContext().getApplicationContext(),
                        presenter.getFetchedShelves(), onItemClickListener);
                paginatorRecyclerView.setAdapter(adapter);
            } else {
                // Later pages only recompute item decorations, such as the last-item bottom
                // margin; the adapter is not notified here.
                paginatorRecyclerView.invalidateItemDecorations();
            }

            // Show count of downloaded shelves if debugging
            if (App.isDebug() && customActionBar != null && presenter != null &&
                    presenter.getFetchedShelves().size() > 0) {
                // For example, a debug build with 20 fetched shelves shows the shelves label
                // followed by " (20)".
                customActionBar.setTitle(getString(R.string.menu_item_best_shelves) + " (" +
                        presenter.getFetchedShelves().size() + ")");
            } else if (customActionBar != null) {
                customActionBar.setTitle(getString(R.string.menu_item_best_shelves));
            }
        }
    }

    @Override
    public void onError(@NonNull ErrorInfo errorInfo) {
        // Code 0 keeps the bare message. Otherwise, message "Timeout" with code 504 becomes
        // "Timeout \n(code = 504)". Locale.US fixes the digit format.
        String error = (errorInfo.code == 0) ?
                errorInfo.message :
                String.format(Locale.US, "%s \n(code = %d)", errorInfo.message, errorInfo.code);
        if (getContext() != null) {
            // Shows the generic failure text when a network is connected and the no-internet text
            // when it is not. The detailed error is appended only in debug builds.
            String message = getString(new SystemUtils().isNetworkConnected(getContext()) ?
                    R.string.err_failed_to_get_data :
                    R.string.err_no_internet);
            message = App.isDebug() ? message + '\n' + error : message;
            // Retry goes through fetchNextPage and its in-flight guard.
            itemsControls.onError(message, this::onRetryClick);
        }
    }

    /**
     * Handler for "Retry" button
     * Fetches the next page of shelves
     *
     * @param v retry button
     */
    private void onRetryClick(View v) {
        fetchNextPage();
    }

    /**
     * Shows toast with requested message
     *
     * @param messageResId - message string ID
     * @param isShorLength - if true then message will be shown with LENGTH_SHORT else - with
     *                     LENGTH_LONG
     */
    @Override
    public void showMessage(int messageResId, boolean isShorLength) {
        // No toast is shown once the fragment is detached, because getContext() is then null.
        if (getContext() != null) {
            Toast.makeText(getContext(), messageResId,
                    isShorLength ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows toast with requested message
     *
     * @param message      - message string
     * @param isShorLength - if true then message will be shown with LENGTH_SHORT else - with
     *                     LENGTH_LONG
     */
    @Override
    public void showMessage(@NonNull String message, boolean isShorLength) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message,
                    isShorLength ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts fragment with details for selected {@link Shelf}
     * @param shelf - {@link Shelf} to show details
     */
    @Override
    public void openShelfScreen(@NonNull Shelf shelf) {
        if (getActivity() != null) {
            final ShelfBooksListFragment shelfBooksListFragment =
                    ShelfBooksListFragment.newInstance(
                            shelf,
                            getString(R.string.menu_item_best_shelves),
                            "\u041b\u0443\u0447\u0448\u0438\u0435 \u043f\u043e\u043b\u043a\u0438");
            // commitAllowingStateLoss lets the replacement run even after the activity saved its
            // state. The back-stack entry lets back navigation return to this list.
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_to_left, R.anim.slide_out_left_to_right,
                            R.anim.slide_in_right_to_left, R.anim.slide_out_left_to_right)
                    .replace(R.id.root, shelfBooksListFragment, "ShelfBooksListFragment")
                    .addToBackStack("ShelfBooksListFragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Handler for {@link Shelf} click
     *
     * @param shelf    - shelf clicked
     * @param position - position of clicked shelf in list
     */
    private void onShelfClick(Shelf shelf, int position) {
        // The position argument is not used.
        if (getContext() == null || shelf == null) {
            return;
        }

        presenter.onShelfClicked(shelf);
    }
}
