/*
 * Hosts the library screen: a tabbed ViewPager of book lists, a collapsible continue-reading
 * header, a sort panel, a select-all row and a floating action button, and acts as the
 * ILibraryView that LibraryPresenter drives. User input (menu items, touches, clicks, page
 * changes) is forwarded to the presenter, which calls back through the view methods to update the
 * title, selection state and panels. The host activity is cast to several interfaces for the
 * custom action bar, back-press delegation, opening the reader and search input, so onAttach
 * checks it against all of them first. The title text and gravity are cached in fields so onStart
 * can apply them to the shared action bar again. Several ILibraryView callbacks have empty bodies
 * in this class.
 */
package com.zalratec.books.gui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.arellomobile.mvp.presenter.ProvidePresenterTag;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.activities.IActivityCommonMethods;
import com.zalratec.books.gui.activities.IBackButtonPressDelegatesHolder;
import com.zalratec.books.gui.activities.ICustomActionBarHolder;
import com.zalratec.books.gui.activities.IMainActivity;
import com.zalratec.books.gui.activities.ISearchTextInputModeSupporting;
import com.zalratec.books.gui.adapters.LibraryTabsAdapter;
import com.zalratec.books.gui.views.ICustomActionBar;
import com.zalratec.books.gui.views.LastReadBookBlock;
import com.zalratec.books.gui.views.ScrollAwareFABBehavior;
import com.zalratec.books.gui.views.menu.LibraryOverflowMenuController;
import com.zalratec.books.gui.views.viewcontroller.LastReadBookViewController;
import com.zalratec.books.gui.views.viewcontroller.SortListPanelController;
import com.zalratec.books.mvp.presenters.LibraryPresenter;
import com.zalratec.books.mvp.views.ILibraryView;
import com.zalratec.books.mvp.views.IMainView;
import com.zalratec.books.utils.ClassChecker;
import com.zalratec.books.utils.DynamicPermissionsHelper;
import com.zalratec.books.utils.StatisticsHelperCommon;
import com.zalratec.books.utils.files.FileChooser;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnegative;

@SuppressWarnings("StatementWithEmptyBody")
public abstract class LibraryFragmentCommon extends BaseFragment implements EngBookListener,
        IBackButtonPressDelegatesHolder.IBackButtonPressDelegate, ILibraryView {
    @SuppressWarnings("unused")
    private static final String TAG = LibraryFragmentCommon.class.getSimpleName();

    /**
     * Weak Moxy presenter, looked up by the tag returned from providePresenterTag.
     */
    @InjectPresenter(type = PresenterType.WEAK)
    LibraryPresenter presenter;
    TextView deleteBooksButton;
    ViewPager libraryPager;

    @NonNull
    @ProvidePresenterTag(presenterClass = LibraryPresenter.class, type = PresenterType.WEAK)
    public String providePresenterTag() {
        return LibraryPresenter.getPresenterTag();
    }

    protected Menu customMenu;
    protected ActionMenuView customMenuView;
    /**
     * Null until onStart fills in the default library title; updateEditModeTitle rewrites it while
     * editing.
     */
    String title;
    /**
     * Created only when the activity supplies a custom action bar; while null, menu clicks go
     * straight to handleMenuItemId.
     */
    LibraryOverflowMenuController overflowMenuController;
    protected FloatingActionButton fabBookListActionsMenu;
    private View sortPanelLayout;
    private View selectAllLayout;
    private CheckBox selectAllCheckBox;
    private LastReadBookBlock lastReadBookBlock;
    protected View layoutSelectedBooksActions;
    private TabLayout tabsLayout;
    private View tabsHeaderLayout;
    private View sortSettingsButton;
    /**
     * Read from a boolean resource in init; when true the continue-reading block is kept hidden
     * and setLastReadBookBlockEnabled does nothing.
     */
    private boolean hideLastReadBookBlock = false;
    @Nullable
    private LastReadBookViewController lastReadBookController;
    @Nullable
    private ICustomActionBar customActionBar;

    private ViewPager.OnPageChangeListener pageChangeListener;
    protected SortListPanelController sortListPanelController;
    /**
     * Applied to the action bar title in onStart; updateEditModeTitle switches it to start-aligned
     * in edit mode and back to centered.
     */
    int titleGravity = Gravity.CENTER;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        presenter.onCreate();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        sortPanelLayout = view.findViewById(R.id.layoutSortPanel);
        selectAllCheckBox = view.findViewById(R.id.chkSelectAll);
        selectAllLayout = view.findViewById(R.id.layoutSelectAll);
        layoutSelectedBooksActions = view.findViewById(R.id.layoutSelectedBooksActions);
        deleteBooksButton = view.findViewById(R.id.tvDeleteBooks);
        libraryPager = view.findViewById(R.id.pagerLibrary);
        tabsLayout = view.findViewById(R.id.tabsLibrary);
        tabsHeaderLayout = view.findViewById(R.id.cvTabsHeader);
        sortSettingsButton = view.findViewById(R.id.imgOpenSortModeSettings);
        lastReadBookBlock = view.findViewById(R.id.lastReadBookBlock);
        View scrollableContent = view.findViewById(R.id.layoutScrollableContent);
        AppBarLayout appBarLayout = view.findViewById(R.id.layoutHeaderParent);
        View collapsibleHeader = view.findViewById(R.id.collapsibleHeader);
        fabBookListActionsMenu = view.findViewById(R.id.fabBookListActionsMenu);
        // init wires listeners and the pager adapter to the views looked up above, so it has to
        // run after these lookups.
        init();
        lastReadBookController = new LastReadBookViewController(appBarLayout, lastReadBookBlock,
                scrollableContent, collapsibleHeader);
        // Restores the header state written by onSaveInstanceState.
        lastReadBookController.restoreInstanceState(savedInstanceState);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Keeps the framework menu only when the activity has no custom action bar; otherwise it
        // is replaced below by the action bar's own menu.
        customMenu = menu;
        if (getActivity() != null) {
            ICustomActionBar customActionBar =
                    ((ICustomActionBarHolder) getActivity()).getCustomActionBar();
            if (customActionBar != null) {
                customActionBar.setActionMenuVisibility(View.VISIBLE);
                customMenuView = customActionBar.getMenuView();
                customMenu = customMenuView.getMenu();
                // Items live in the action bar's ActionMenuView, so their clicks are routed back
                // into onOptionsItemSelected by hand.
                customMenuView.setOnMenuItemClickListener(this::onOptionsItemSelected);
                overflowMenuController = new LibraryOverflowMenuController(inflater, customMenu,
                        customMenuView);
            }
        }
        // Called last, so the menu and the overflow controller already exist when the presenter
        // reacts.
        presenter.onOptionsMenuCreated();
    }

    /**
     * The overflow controller gets the item first and receives handleMenuItemId as its callback;
     * only if it declines is the id tried directly, then the framework default. Final, so
     * subclasses add items by overriding handleMenuItemId.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled =
                overflowMenuController != null && overflowMenuController.onOptionsItemSelected(
                        getContext(), item, this::handleMenuItemId);

        if (!handled && item != null && handleMenuItemId(item.getItemId())) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the id was handled. Overrides must call super, otherwise the multi-select
     * item stops toggling edit mode.
     */
    @CallSuper
    @SuppressWarnings("WeakerAccess")
    boolean handleMenuItemId(@IdRes int menuItemId) {
        switch (menuItemId) {
            case R.id.menu_item_books_multi_select:
                presenter.onToggleEditModeClicked();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the host activity against every interface the fragment later casts it to, and the
        // application against App; the unchecked casts here and in other methods rely on these
        // checks.
        new ClassChecker(context)
                .insureExtendsOrImplements(IActivityCommonMethods.class, IMainActivity.class,
                        IMainView.class,
                        DynamicPermissionsHelper.IPermissionHelperActivity.class,
                        StatisticsHelperCommon.IScreenNameChangeListener.class,
                        IBackButtonPressDelegatesHolder.class, ICustomActionBarHolder.class,
                        ISearchTextInputModeSupporting.class);
        new ClassChecker(context.getApplicationContext()).insureExtendsOrImplements(App.class);

        // As 'IBackButtonPressDelegatesHolder' check passed successfully
        // we are can statically cast 'context' to 'IBackButtonPressDelegatesHolder'
        //noinspection ConstantConditions
        ((IBackButtonPressDelegatesHolder) context).addBackPressDelegate(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Edit mode may have left the shared action bar title start-aligned, so it is put back to
        // centered before the fragment leaves.
        if (customActionBar != null) {
            customActionBar.setTitleGravity(Gravity.CENTER);
        }
        // Undoes the back-press registration made in onAttach.
        if (getContext() != null) {
            // As Context is IBackButtonPressDelegatesHolder
            // then we statically cast it
            ((IBackButtonPressDelegatesHolder) getContext())
                    .removeBackPressDelegate(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops cached search results and tears down the header controller along with the
        // fragment.
        presenter.clearSearchCache();
        if (lastReadBookController != null) {
            lastReadBookController.onDestroy();
        }

        // Removes the listener added in init.
        if (libraryPager != null && pageChangeListener != null) {
            libraryPager.removeOnPageChangeListener(pageChangeListener);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Resolves and caches the activity's action bar before it is used below.
        ensureCustomActionBar();

        Context context = getContext();
        if (context != null && customActionBar != null) {
            // Only the first start sets the default; a title already set for edit mode is kept and
            // re-applied.
            if (title == null) {
                title = getString(R.string.menu_item_library);
            }

            int customTextTypeface = context.getResources()
                    .getInteger(R.integer.action_bar_title_typeface);
            customActionBar.setTitle(title, customTextTypeface);
            customActionBar.setTitleGravity(titleGravity);
            customActionBar.setActionBarAppearance(
                    ContextCompat.getDrawable(context, R.drawable.shape_background_action_bar),
                    ContextCompat.getColor(context, R.color.text_action_bar));
            customActionBar.setOnSearchButtonClick(this::onSearchButtonClicked);
        }

        if (getActivity() != null) {
            ((IActivityCommonMethods) getActivity()).setEngineEventListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the controller's entries are part of the saved bundle.
        if (lastReadBookController != null) {
            lastReadBookController.saveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the code openFilePicker passes to FileChooser.selectFiles; other
            // codes are ignored.
            case 1:
                // Attaches this view to the presenter before handing over the picked files, so its
                // callbacks reach this fragment.
                presenter.attachView(this);
                if (getActivity() != null) {
                    presenter.processSelectedFiles(getActivity(), requestCode, resultCode,
                            data);
                }
                break;
        }
    }

    /**
     * Builds the edit-mode title from action_bar_edit_mode formatted with the count, a space and
     * the plural noun for that count; for 3 books that is the formatted string for 3 followed by
     * the plural form for 3. Outside edit mode the built text is discarded and the library title
     * used instead. Title and gravity are stored so onStart can re-apply them.
     */
    private void updateEditModeTitle(boolean isEditMode, int selectedBooksCount) {
        int messageId = R.string.action_bar_edit_mode;

        String titleMessage = getString(messageId, selectedBooksCount);
        int booksCountNoun = R.plurals.tvBooksCountTitle;
        String booksNounMessage = getResources().getQuantityString(booksCountNoun,
                selectedBooksCount);
        titleMessage = titleMessage + " " + booksNounMessage;

        title = isEditMode ? titleMessage : getString(R.string.menu_item_library);

        titleGravity = isEditMode ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        ensureCustomActionBar();
        if (customActionBar != null) {
            customActionBar.setTitleGravity(titleGravity);
            customActionBar.setTitle(title);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void init() {
        // Without an activity nothing is wired and the sort panel controller stays null.
        if (getActivity() == null) {
            return;
        }
        fabBookListActionsMenu.setOnClickListener(this::onFabClicked);

        sortListPanelController = new SortListPanelController(getActivity().getApplicationContext(),
                sortPanelLayout, presenter);

        View.OnTouchListener onHeaderTouchedListener = this::onHeaderTouched;
        libraryPager.setOnTouchListener(onHeaderTouchedListener);
        tabsHeaderLayout.setOnTouchListener(onHeaderTouchedListener);
        // Reports the currently stored tab before the page listener exists, so the presenter
        // starts from that tab.
        presenter.onTabSelected(presenter.getSelectedTabIndex());
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Every swipe or tab tap that selects a page tells the presenter the new index.
                presenter.onTabSelected(position);
            }

            @Override
            public final void onPageScrollStateChanged(int state) {

            }
        };
        libraryPager.addOnPageChangeListener(pageChangeListener);

        hideLastReadBookBlock =
                getActivity().getResources().getBoolean(R.bool.hide_last_read_book_block);

        deleteBooksButton.setOnClickListener(this::onMultiDeleteClicked);
        selectAllLayout.setOnClickListener(this::onSelectAllRowClicked);
        selectAllCheckBox.setOnClickListener(this::onSelectAllCheckedChanged);
        sortSettingsButton.setOnClickListener(this::onSortSettingsClicked);

        if (getActivity() != null) {
            LibraryTabsAdapter libraryTabsAdapter =
                    new LibraryTabsAdapter(getActivity().getApplicationContext(),
                            getChildFragmentManager());
            libraryPager.setAdapter(libraryTabsAdapter);
            tabsLayout.setupWithViewPager(libraryPager);
            // The tab strip is shown only when the adapter has more than one page.
            tabsLayout
                    .setVisibility(libraryTabsAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    private void onFabClicked(View view) {
        presenter.onFloatingButtonClicked(getActivity());
    }

    /**
     * Reacts only to ACTION_DOWN and returns false, so the touch still reaches the pager and the
     * header as usual.
     */
    private boolean onHeaderTouched(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            presenter.onTouchedOutsideSearchEditText();
        }

        return false;
    }

    private void onMultiDeleteClicked(View v) {
        presenter.onMultiDeleteClicked();
    }

    private void onSelectAllRowClicked(View v) {
        // performClick toggles the box and fires its click listener, so tapping the row and
        // tapping the box go through onSelectAllCheckedChanged alike.
        selectAllCheckBox.performClick();
    }

    private void onSelectAllCheckedChanged(View v) {
        if (v instanceof CheckBox) {
            boolean checked = ((CheckBox) v).isChecked();
            presenter.onSelectAllCheckedStateUpdated(checked);
        }
    }

    private void onSortSettingsClicked(View v) {
        presenter.onShowSortSettingsButtonClicked();
    }

    /**
     * Flags the header to be forced expanded, opens the reader through the activity, then clears
     * the search cache and the search query kept for logging.
     */
    protected void openBookForReading(@NonNull BookInfo bookInfo) {
        if (lastReadBookController != null) {
            lastReadBookController.setForceHeaderExpand(true);
        }

        if (getActivity() != null) {
            ((IMainActivity) getActivity()).openReader(bookInfo, "Книги");
        }

        presenter.clearSearchCache();
        presenter.resetSearchQueryToLog();
    }

    private void onSearchButtonClicked(View view) {
        if (getActivity() != null) {
            ((ISearchTextInputModeSupporting) getActivity()).onShowSearchPanelClicked();
            presenter.onShowSearchPanelClicked();
        }
    }

    /**
     * Once found, the action bar is kept; while the activity returns null, each call tries again.
     */
    private void ensureCustomActionBar() {
        if (customActionBar == null && getActivity() != null) {
            customActionBar = ((ICustomActionBarHolder) getActivity()).getCustomActionBar();
        }
    }

    @Override
    public boolean onBackPressed() {
        // True means the presenter consumed the back press; false lets the activity handle it.
        if (presenter.onBackButtonClicked()) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized void onBookListLoaded(@Nullable List<BookInfo> bookInfoList) {

    }

    @Override
    public void openBook(@NonNull BookInfo bookInfo) {
        openBookForReading(bookInfo);
    }

    @Override
    public void showDeleteBookConfirmationDialog(@NonNull BookInfo bookInfo) {
    }

    @Override
    public void showMultiDeleteConfirmationDialog(int selectedCount) {
    }

    @Override
    public void afterBookContextMenuShown() {
        if (lastReadBookController != null) {
            lastReadBookController.afterPopupWindowShown();
        }
    }

    @Override
    public void openFilePicker(@NonNull FileChooser fileChooser, @NonNull String[] extensions) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Request code 1 is matched in onActivityResult.
            fileChooser.selectFiles(activity, this, extensions, 1);
        }
    }

    @Override
    public void setFloatingButtonVisibility(boolean visible) {
        if (fabBookListActionsMenu == null) {
            return;
        }

        // The scroll behavior changes only on a visibility transition: visible=true while the
        // button is GONE attaches a new ScrollAwareFABBehavior, visible=false while it is VISIBLE
        // removes it, and visible=true while already VISIBLE keeps the current one.
        boolean shouldUpdateLayoutParams = false;
        if (!visible && fabBookListActionsMenu.getVisibility() == View.VISIBLE
                || visible && fabBookListActionsMenu.getVisibility() != View.VISIBLE) {
            shouldUpdateLayoutParams = true;
        }

        if (shouldUpdateLayoutParams) {
            CoordinatorLayout.LayoutParams params =
                    (CoordinatorLayout.LayoutParams) fabBookListActionsMenu.getLayoutParams();
            if (visible && getContext() != null) {
                params.setBehavior(new ScrollAwareFABBehavior(getContext(), null));
            } else {
                params.setBehavior(null);
            }
            fabBookListActionsMenu.setLayoutParams(params);
        }

        if (visible) {
            fabBookListActionsMenu.show();
        } else {
            fabBookListActionsMenu.hide();
        }
    }

    @Override
    public void refreshContinueReadingBlock(@Nullable BookInfo bookInfo, boolean hasContinueReadingBook) {
        if (lastReadBookController != null) {
            // No click listener is set when there is no book.
            View.OnClickListener openBookOnClickListener =
                    bookInfo != null ? view -> onOpenLastReadBook(bookInfo, view) : null;
            // The block is forced hidden by the resource flag, by edit mode or by search mode.
            boolean hideContinueReadingBlock =
                    hideLastReadBookBlock || presenter.isInEditMode() || presenter.isInSearchMode();
            lastReadBookController.refreshContinueReadingBlock(bookInfo, openBookOnClickListener,
                    hideContinueReadingBlock, hasContinueReadingBook);

            // In debug builds a long click on a shown book clears the block through
            // onOverlayClick.
            if (App.isDebug() && bookInfo != null) {
                lastReadBookController.setOnLongClickListener(this::onOverlayClick);
            } else {
                lastReadBookController.setOnLongClickListener(null);
            }
        }
    }

    private void onOpenLastReadBook(BookInfo bookInfo, View view) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            // The cover position is cached on the activity before the presenter opens the book;
            // without an activity the presenter is still called, with null.
            ImageView coverView = lastReadBookBlock.findViewById(R.id.imgBookCover);
            ((IMainActivity) activity).cacheClickedCoverImageLocation(coverView);
        }

        presenter.onOpenLastReadBookClicked(activity, bookInfo);
    }

    private boolean onOverlayClick(View view) {
        if (getActivity() != null) {
            // Null book and false clear the continue-reading block.
            refreshContinueReadingBlock(null, false);
        }
        return true;
    }

    @Override
    public void setEditBookListModeEnabled(boolean enabled) {
        selectAllLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (!enabled) {
            // Leaving edit mode unchecks select-all; the title count starts at 0 either way.
            selectAllCheckBox.setChecked(false);
        }
        updateEditModeTitle(enabled, 0);
    }

    @Override
    public void onBooksSelected(@NonNull Set<Long> selectedBooks, int booksCount,
            boolean isInSearchMode) {
        int selectedCount = selectedBooks.size();
        // Checked only when every book is selected and there is at least one: 5 of 5 checks it, 0
        // of 0 leaves it unchecked.
        boolean areAllSelected = selectedCount == booksCount && booksCount > 0;
        selectAllCheckBox.setChecked(areAllSelected);
        updateEditModeTitle(true, selectedCount);
    }

    @Override
    public void onBooksDeleted(@NonNull Set<Integer> selectedIds) {

    }

    @Override
    public void updateEditModeButtonVisibility(boolean canBooksBeMultiDeleted) {
        if (overflowMenuController != null) {
            overflowMenuController.setMultiSelectItemVisibility(canBooksBeMultiDeleted);
        }
    }

    @Override
    public void setLastReadBookBlockEnabled(boolean enabled) {
        // Acts only when the resource flag allows the block and the controller already holds book
        // details.
        if (!hideLastReadBookBlock && lastReadBookController != null
                && lastReadBookController.hasBookDetails()) {
            if (enabled) {
                lastReadBookController.enable(true);
            } else {
                lastReadBookController.disable();
            }
        }
    }

    @Override
    public synchronized void setProcessingPanelVisibility(boolean visible) {

    }

    @Override
    public void exitSearchTextInputMode() {
        if (getActivity() != null) {
            ((ISearchTextInputModeSupporting) getActivity())
                    .closeKeyboardOpenedForSearchTextInput();
        }
    }

    @Override
    public void toggleSortSettingsPanelVisibility() {
        if (sortListPanelController != null) {
            sortListPanelController.performClickOnSortList();
        }
    }

    @Override
    public void updateSearchIconVisibility(boolean showSearchIcon) {
        if (customActionBar != null) {
            customActionBar.setSearchIconVisibility(showSearchIcon);
        }
    }

    @Override
    public void setEmptyListPanelVisibility(boolean show, boolean animate) {

    }

    @Override
    public void updateSortListModes(@ArrayRes int listArrayId,
            @Nonnegative int selectedPosition) {
        if (sortListPanelController != null) {
            sortListPanelController.updateSortListModes(listArrayId, selectedPosition);
        }
    }

    @Override
    public void showMessage(@NonNull String message, boolean isShort) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message,
                    isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showMessage(@StringRes int messageResId, boolean isShort) {
        if (getContext() != null) {
            Toast.makeText(getContext(), messageResId,
                    isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void collapseLastReadBookViewIfExpanded() {
        if (lastReadBookController != null) {
            lastReadBookController.collapse();
        }
    }

    @Override
    public void updateCurrentScreenName(@NonNull String screenName) {
        if (getActivity() != null
                && getActivity() instanceof StatisticsHelperCommon.IScreenNameChangeListener) {
            ((StatisticsHelperCommon.IScreenNameChangeListener) getActivity())
                    .setCurrentScreenName(screenName);
        }
    }

    @Override
    public void openAboutBookScreenForBook(@NonNull BookInfo bookInfo) {
    }

    @Override
    public void setIsLoadingIndicatorVisibility(boolean visible) {

    }

    public void importFromDownloads() {
        if (getActivity() != null) {
            // The presenter scans local files only after its permission check.
            presenter.scanLocalFilesAfterPermissionCheck(getActivity());
        }
    }

    @Override
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID state, EngBookMyType.TAL_NOTIFY_RESULT result) {

    }
}
