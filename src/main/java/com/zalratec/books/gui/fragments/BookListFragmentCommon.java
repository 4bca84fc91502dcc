/*
 * Abstract base fragment that shows the library's books in a RecyclerView and serves as the
 * ILibraryView for a LibraryPresenter. onCreateView finds the child views and calls init. init
 * installs an empty adapter through a BookCollectionViewController, then wraps that controller in
 * a BookPaginatorViewController that reports scroll-to-bottom to the presenter. Presenter
 * callbacks such as onBookListLoaded, onMoreItemsLoaded and onBooksDeleted then drive the adapter
 * and the empty, loading and processing panels. Subclasses supply the adapter, item clicks and the
 * many ILibraryView hooks left empty here. Scroll state is saved in onSaveInstanceState, read in
 * onCreate and applied by fillBookList once a non-empty list arrives.
 */
package com.zalratec.books.gui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.arellomobile.mvp.presenter.ProvidePresenterTag;
import com.zalratec.books.R;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.activities.AboutBookActivity;
import com.zalratec.books.gui.activities.IMainActivity;
import com.zalratec.books.gui.adapters.BookListAdapter;
import com.zalratec.books.gui.views.menu.BaseCustomPopupMenu;
import com.zalratec.books.gui.views.menu.CustomPopupMenu;
import com.zalratec.books.gui.views.viewcontroller.BookCollectionViewController;
import com.zalratec.books.gui.views.viewcontroller.BookPaginatorViewController;
import com.zalratec.books.interactors.alertdialogs.LibraryDialogsCreator;
import com.zalratec.books.mvp.presenters.LibraryPresenter;
import com.zalratec.books.mvp.views.ILibraryView;
import com.zalratec.books.utils.ClassChecker;
import com.zalratec.books.utils.files.FileChooser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class BookListFragmentCommon extends MvpAppCompatFragment implements IItemsDisplayModeChangeable, ILibraryView {
    private static final String TAG = BookListFragmentCommon.class.getSimpleName();
    /**
     * Bundle key for the layout manager state; onSaveInstanceState writes it and onCreate reads it
     * back.
     */
    private static final String SAVED_BUNDLE_KEY_RECYCLER_VIEW_STATE = "list_view_state";

    /**
     * The MVP library looks this presenter up by the tag returned from providePresenterTag.
     */
    @InjectPresenter(type = PresenterType.WEAK)
    LibraryPresenter libraryPresenter;

    /**
     * Called by fillBookList on every load, including the empty list installed by init, so each
     * call should build an adapter over exactly the given list.
     */
    @NonNull
    protected abstract BookListAdapter getBookListAdapter(@NonNull List<BookInfo> bookList);

    @Nullable
    protected int[] getIdsOfBookActionsToBeHidden(@NonNull BookInfo bookInfo) {
        return null;
    }

    @Nullable
    private Parcelable savedListViewState;

    /**
     * Owned per fragment instance; onDetach dismisses any dialog it is still showing.
     */
    final LibraryDialogsCreator libraryDialogsCreator = new LibraryDialogsCreator();

    protected RecyclerView rvBookList;
    private ProgressBar loadingListProgressBar;

    private ObjectAnimator emptyListAnimator;
    private View noBooksInLibraryView;
    private View noMatchesView;
    private View addBookImage;
    private View addBooksText;
    private View emptyBookListView;
    /**
     * Hidden in init and in onStop; only setProcessingPanelVisibility makes it visible again.
     */
    View backgroundProcessView;
    private ProgressBar footerProgressBar;
    /**
     * Set to a plain controller in init, then replaced by the paginator that wraps it, so later
     * calls go through the paginator.
     */
    BookCollectionViewController bookCollectionViewController;
    /**
     * After init it is the same object as bookCollectionViewController, kept with its own type for
     * the pagination calls in onMoreItemsLoaded and onDestroyView.
     */
    private BookPaginatorViewController bookPaginatorViewController;

    /**
     * At most one context menu is open; a new one replaces the old, and onStop dismisses it.
     */
    private CustomPopupMenu bookContextMenu;

    /**
     * Read from a boolean resource in init and left for subclasses to use.
     */
    protected boolean hideEmptyAuthorView;

    @NonNull
    @ProvidePresenterTag(
            presenterClass = LibraryPresenter.class,
            type = PresenterType.WEAK
    )
    public String providePresenterTag() {
        return LibraryPresenter.getPresenterTag();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout manager state is read here but only applied once the first non-empty list is
        // set in fillBookList.
        if (savedInstanceState != null) {
            savedListViewState = savedInstanceState.getParcelable(SAVED_BUNDLE_KEY_RECYCLER_VIEW_STATE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_book_list, container, false);
        rvBookList = root.findViewById(R.id.rvBookList);
        loadingListProgressBar = root.findViewById(R.id.prgLoadingList);
        emptyBookListView = root.findViewById(R.id.layoutEmptyBookList);
        noMatchesView = root.findViewById(R.id.tvNoMatches);
        noBooksInLibraryView = root.findViewById(R.id.layoutNoBooksInLibrary);
        addBookImage = root.findViewById(R.id.imgAddBook);
        addBooksText = root.findViewById(R.id.tvAddBooks);
        backgroundProcessView = root.findViewById(R.id.layoutBackgroundProcess);
        footerProgressBar = root.findViewById(R.id.prgLoadingFooter);
        // Must follow all the lookups above, because init configures those views and installs the
        // first adapter.
        init();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rvBookList != null) {
            // scrollListener is a final field, so the same instance added in init is removed here.
            rvBookList.removeOnScrollListener(scrollListener);
        }

        // Detaches the presenter from the paginator so scroll-to-bottom events stop reaching it
        // once the view is gone.
        bookPaginatorViewController.setScrollToBottomListener(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        new ClassChecker(context).insureExtendsOrImplements(IMainActivity.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes any confirmation dialog shown by showDeleteBookConfirmationDialog or
        // showMultiDeleteConfirmationDialog, so it does not outlive the attachment.
        libraryDialogsCreator.dismissCurrentlyShownDialogIfRequired();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is notified on every start, including after returning from another screen.
        libraryPresenter.onStart();
    }

    @Override
    public void onStop() {
        // The processing panel is hidden on each stop; a later setProcessingPanelVisibility(true)
        // is needed to show it again.
        backgroundProcessView.setVisibility(View.GONE);
        if (bookContextMenu != null) {
            bookContextMenu.dismiss();
            bookContextMenu = null;
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rvBookList != null && rvBookList.getAdapter() != null) {
            // Rebinds every row on each resume, so item data changed while the fragment was paused
            // gets redrawn.
            rvBookList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (rvBookList != null && rvBookList.getLayoutManager() != null) {
            // Only the layout manager state (scroll position) is saved; the list contents come
            // back from the presenter after recreation.
            Parcelable listViewState = rvBookList.getLayoutManager().onSaveInstanceState();
            outState.putParcelable(SAVED_BUNDLE_KEY_RECYCLER_VIEW_STATE, listViewState);
        }

        super.onSaveInstanceState(outState);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void init() {
        FragmentActivity activity = getActivity();
        // Without an activity none of the listeners, controllers or initial adapter are set up
        // here.
        if (activity != null) {
            backgroundProcessView.setVisibility(View.GONE);
            emptyBookListView.setVisibility(View.GONE);
            noMatchesView.setVisibility(View.GONE);
            // The empty panel starts hidden but preset to the no-books message rather than the
            // no-matches one.
            noBooksInLibraryView.setVisibility(View.VISIBLE);

            View.OnClickListener addBooksBtnClickListener = (view) ->
                    onChooseLocalBooksClicked(activity, view);
            addBookImage.setOnClickListener(addBooksBtnClickListener);
            addBooksText.setOnClickListener(addBooksBtnClickListener);

            // Must exist before fillBookList below, which sets the adapter through it.
            bookCollectionViewController = new BookCollectionViewController(activity, rvBookList);

            View.OnTouchListener onTouchOutsideSearchListener = (view, event) ->
                    onTouchOutsideSearch(view, event);

            // Gives the RecyclerView an adapter at once; a saved scroll state is not consumed yet
            // because this list is empty.
            fillBookList(Collections.emptyList());

            // The touch listener returns false, so the list still receives and scrolls on every
            // touch.
            rvBookList.setOnTouchListener(onTouchOutsideSearchListener);
            rvBookList.addOnScrollListener(scrollListener);

            // The empty-state views get the same listener, so touching anywhere in the list area
            // reports a touch outside search.
            emptyBookListView.setOnTouchListener(onTouchOutsideSearchListener);
            noMatchesView.setOnTouchListener(onTouchOutsideSearchListener);
            noBooksInLibraryView.setOnTouchListener(onTouchOutsideSearchListener);

            hideEmptyAuthorView = activity.
                    getResources().getBoolean(R.bool.hide_empty_author_view_book_list);
        }

        if (getContext() != null) {
            // Wraps the controller created above and makes the presenter its scroll-to-bottom
            // listener; the field is then replaced, so later setAdapter, selection and edit-mode
            // calls go through the paginator.
            BookPaginatorViewController bookPaginatorViewController =
                    new BookPaginatorViewController(getContext(), bookCollectionViewController,
                            null);
            bookPaginatorViewController.setScrollToBottomListener(libraryPresenter);

            bookCollectionViewController = bookPaginatorViewController;
            this.bookPaginatorViewController = bookPaginatorViewController;
        }
    }

    private void onChooseLocalBooksClicked(@NonNull FragmentActivity activity, View view) {
        libraryPresenter.chooseLocalBooksWithPermissionCheck(activity);
    }

    private boolean onTouchOutsideSearch(View view, MotionEvent event) {
        // Only ACTION_DOWN is reported, so a gesture notifies the presenter once; returning false
        // leaves the event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            libraryPresenter.onTouchedOutsideSearchEditText();
        }

        return false;
    }

    /**
     * Any saved scroll state is applied to the first non-empty list filled after recreation, then
     * cleared.
     * Later reloads keep the current position.
     */
    protected void fillBookList(@NonNull List<BookInfo> bookList) {
        // A new adapter replaces the previous one on each call.
        BookListAdapter bookListAdapter = getBookListAdapter(bookList);
        bookCollectionViewController.setAdapter(bookListAdapter);

        Parcelable listViewState = savedListViewState;
        // Example: after rotation the presenter first delivers an empty list and the state is
        // kept; when 20 books arrive the state is restored with item count 20 and cleared, so
        // later reloads keep the current position.
        if (listViewState != null && !bookList.isEmpty()) {
            bookCollectionViewController.restoreInstanceState(listViewState,
                    bookListAdapter.getItemCount());
            savedListViewState = null;
        }
    }

    protected abstract void onBookItemClick(@NonNull BookInfo clickedBookInfo);

    protected void showBookContextMenu(@NonNull View anchorView,
                                       @NonNull BookInfo bookForContextMenu,
                                       int indexInFullBookList,
                                       @NonNull List<BookInfo> fullBookList) {
        // Closes any menu that is still open before a new one is built for this book.
        if (bookContextMenu != null) {
            bookContextMenu.dismiss();
            bookContextMenu = null;
        }

        if (getContext() != null) {
            BaseCustomPopupMenu.IMenuItemClickListener menuItemClickListener =
                    (clickedItemId) -> {
                        bookContextMenu.dismiss();
                        processBookContextMenuActionClick(clickedItemId, bookForContextMenu,
                                indexInFullBookList, fullBookList);
                    };

            int[] idsOfActionsToBeHidden = getIdsOfBookActionsToBeHidden(bookForContextMenu);

            bookContextMenu = new CustomPopupMenu(menuItemClickListener,
                    R.layout.layout_context_menu_book_actions,
                    getBookActionsContextMenuItemIds(),
                    idsOfActionsToBeHidden);

            // The menu is shown within rvBookList next to the anchor view, and the presenter is
            // told only after it is shown.
            bookContextMenu.show(getContext(), rvBookList, anchorView);
            libraryPresenter.afterBookContextMenuShown();
        }
    }

    @NonNull
    protected int[] getBookActionsContextMenuItemIds() {
        // Subclasses that add ids here must handle them in an override of
        // processBookContextMenuActionClick, because unknown ids fall through to the default
        // branch.
        return new int[]{R.id.menu_item_about_book, R.id.menu_item_delete};
    }

    protected void processBookContextMenuActionClick(@IdRes int clickedItemId,
                                                     @NonNull BookInfo bookForContextMenu,
                                                     int indexInFullBookList,
                                                     @NonNull List<BookInfo> fullBookList) {
        // Ids other than the two below are ignored here.
        switch (clickedItemId) {
            case R.id.menu_item_about_book:
                libraryPresenter.onAboutBookClicked(bookForContextMenu);
                break;
            case R.id.menu_item_delete:
                libraryPresenter.onDeleteBookClicked(bookForContextMenu);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBookListLoaded(@Nullable List<BookInfo> bookList) {
        Context context = getContext();
        // A null list and a call while detached leave the current adapter unchanged.
        if (context != null && bookList != null) {
            fillBookList(bookList);
        }
    }

    @Override
    public void setIsLoadingIndicatorVisibility(boolean isLoadingOn) {
        if (loadingListProgressBar != null) {
            loadingListProgressBar.setVisibility(isLoadingOn ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setEmptyListPanelVisibility(boolean isVisible, boolean isFilteredListEmpty) {
        boolean wasEmptyListVisible;

        // Cancelling also runs the old animator's onAnimationEnd, which sets the panel to that
        // animation's final alpha and visibility before the state is read below.
        if (emptyListAnimator != null && emptyListAnimator.isRunning()) {
            emptyListAnimator.cancel();
        }

        wasEmptyListVisible = emptyBookListView.getVisibility() == View.VISIBLE;

        if (isVisible) {
            // While showing, the sub-message is chosen at once: an empty filtered result shows the
            // no-matches text, otherwise the no-books layout.
            noMatchesView.setVisibility(isFilteredListEmpty ? View.VISIBLE : View.GONE);
            noBooksInLibraryView.setVisibility(!isFilteredListEmpty ? View.VISIBLE : View.GONE);
        }

        // Animates only when visibility actually changes; e.g. already visible and isVisible true
        // just swaps the messages above, while visible and isVisible false fades out.
        if (wasEmptyListVisible ^ isVisible) {
            float startAlpha = isVisible ? 0f : 1f;
            final float endAlpha = isVisible ? 1f : 0f;

            emptyListAnimator = ObjectAnimator.ofFloat(emptyBookListView, "alpha",
                    startAlpha, endAlpha);
            emptyListAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Fade-in takes 600 ms and fade-out 300 ms.
            emptyListAnimator.setDuration(isVisible ? 600 : 300);

            emptyListAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Visibility must be set to visible so the animation can take place
                    emptyBookListView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Fixes the final alpha and visibility, GONE after a fade-out, and reapplies
                    // the sub-message even when hiding.
                    emptyBookListView.setAlpha(endAlpha);
                    emptyBookListView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    noMatchesView.setVisibility(isFilteredListEmpty ? View.VISIBLE : View.GONE);
                    noBooksInLibraryView.setVisibility(
                            isFilteredListEmpty ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            emptyListAnimator.start();
        }
    }

    @Override
    public void setEditBookListModeEnabled(boolean isInEditMode) {
        bookCollectionViewController.setEditModeEnabled(isInEditMode);
    }

    @Override
    public void afterBookContextMenuShown() {
        // Override in successor classes
    }

    @Override
    public void collapseLastReadBookViewIfExpanded() {
        // Override in successor classes
    }

    @Override
    public void exitSearchTextInputMode() {
        // Override in successor classes
    }

    @Override
    public void onBooksSelected(@NonNull Set<Long> selectedBookIds,
                                int totalSelectedBooksCount, boolean isSelected) {
        bookCollectionViewController.setBooksSelected(selectedBookIds, isSelected);
    }

    @Override
    public void onBooksDeleted(@NonNull Set<Integer> betweenPositions) {
        // Nothing is notified, and edit mode stays on, when no adapter is set.
        RecyclerView.Adapter adapter = rvBookList.getAdapter();

        if (adapter != null) {
            List<Integer> indexesList = new ArrayList<>(betweenPositions);
            // Positions are notified from highest to lowest so each removal does not shift the
            // indexes still to come; e.g. {2, 9, 5} is sent as 9, 5, 2.
            Collections.sort(indexesList, Collections.reverseOrder());

            for (int position: indexesList) {
                // With a non-empty search query the rows are only redrawn with notifyItemChanged
                // instead of removed.
                if (libraryPresenter.getSearchQuery().length() == 0) {
                    adapter.notifyItemRemoved(position);
                } else {
                    adapter.notifyItemChanged(position);
                }
            }

            bookCollectionViewController.setEditModeEnabled(false);
        }
    }

    @Override
    public synchronized void setProcessingPanelVisibility(boolean isVisible) {
        // A hide request fades out only a visible panel; when it is already hidden nothing
        // happens.
        if (!isVisible && (backgroundProcessView.getVisibility() == View.VISIBLE)) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the fade, the panel stays visible if the presenter reports that files
                    // are still being imported.
                    boolean isImportingFiles = libraryPresenter.isImportingFiles();
                    backgroundProcessView.setVisibility(
                            isImportingFiles ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fadeOut.setDuration(1000);
            fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
            // With a 500 ms delay and a 1000 ms fade, the panel disappears about 1.5 s after the
            // hide request.
            fadeOut.setStartOffset(500);

            backgroundProcessView.startAnimation(fadeOut);
        } else if (isVisible) {
            backgroundProcessView.setVisibility(View.VISIBLE);
        }
    }

    private void confirmBookDeletion(BookInfo bookToDelete) {
        libraryPresenter.deleteBook(bookToDelete);
    }

    @Override
    public void showDeleteBookConfirmationDialog(@NonNull BookInfo bookToConfirmDeleting) {
        // On confirmation the dialog's callback asks the presenter to delete this one book.
        libraryDialogsCreator.showDeleteBookConfirmationDialog(getActivity(),
                bookToConfirmDeleting,
                () -> confirmBookDeletion(bookToConfirmDeleting));
    }

    @Override
    public void showMultiDeleteConfirmationDialog(int selectedBooksCount) {
        // On confirmation the presenter deletes whatever books are currently selected.
        libraryDialogsCreator.showMultiDeleteConfirmationDialog(getActivity(),
                selectedBooksCount,
                this::confirmSelectedBooksDeletion);
    }

    private void confirmSelectedBooksDeletion() {
        libraryPresenter.onDeleteSelectedBooksActionConfirmed();
    }

    @Override
    public void showMessage(@NonNull String message, boolean showInLongDuration) {
        // Override in successor classes
    }

    @Override
    public void showMessage(@StringRes int messageStringRes, boolean showInLongDuration) {
        // Override in successor classes
    }

    @Override
    public void updateCurrentScreenName(@NonNull String screenName) {
        // Implement in successor classes
    }

    @Override
    public void updateEditModeButtonVisibility(boolean areBooksSelected) {
        // Implement in successor classes
    }

    @Override
    public void updateSearchIconVisibility(boolean isVisible) {
        // Implement in successor classes
    }

    @Override
    public void openAboutBookScreenForBook(@NonNull BookInfo book) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AboutBookActivity.startAboutBookActivityForResult(activity, book.getId(), 7);
        }
    }

    @Override
    public void changeLibraryDisplayMode() {
        // Flips between list and non-list display; nothing happens before init has created the
        // controller.
        if (bookCollectionViewController != null) {
            boolean isShowAsList = !bookCollectionViewController.isShowAsList();
            bookCollectionViewController.updateViewMode(isShowAsList);
        }
    }

    @Override
    public void updateSortListModes(int selectedSortIndex, int selectedSortDirectionIndex) {
        // Implement in successor classes
    }

    @Override
    public void toggleSortSettingsPanelVisibility() {
        // Implement in successor classes
    }

    @Override
    public void refreshContinueReadingBlock(@Nullable BookInfo lastReadBook, boolean isOpened) {
        // Implement in successor classes
    }

    /**
     * Only the start of a drag is reported, not settling or flinging, so each user scroll notifies
     * the presenter once.
     */
    private final RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (libraryPresenter != null) {
                            libraryPresenter.onBookListScrollStarted();
                        }
                    }
                }
            };

    @Override
    public void showFooterProgressIndicator(boolean isVisible) {
        if (footerProgressBar != null) {
            footerProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void openBook(@NonNull BookInfo bookToOpen) {
        // Implement in successor classes
    }

    @Override
    public synchronized void onMoreItemsLoaded(int afterPosition) {
        // Passes the insertion point to the paginator, which updates the list after new items
        // load.
        bookPaginatorViewController.onNewItemsLoaded(afterPosition);
    }

    @Override
    public void onError(@NonNull ErrorInfo errorInfo) {
        //TODO: show error message here
        new StringBuilder("onError: ").append(errorInfo.toString());
    }

    @Override
    public void openFilePicker(@NonNull FileChooser fileChooser, @NonNull String[] fileExtensions) {
        // Implement in successor classes
    }

    @Override
    public void setFloatingButtonVisibility(boolean isVisible) {
        // Implement in successor classes
    }

    @Override
    public void setLastReadBookBlockEnabled(boolean isEnabled) {
        // Implement in successor classes
    }
}
