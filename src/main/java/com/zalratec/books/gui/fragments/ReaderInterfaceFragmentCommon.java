/*
 * Runs the reading screen. It lays a controls overlay (page info, progress seek bar, bookmark,
 * contents and settings buttons) over an embedded reader child fragment and a settings child
 * fragment. The two child fragments are created in onBookOpened once the book manager's current
 * book is opened, or found again by tag after recreation. Engine messages reach this fragment
 * through the activity while it is started; they refresh page info and are then passed on to the
 * reader fragment. Back and volume keys go first to the contents screen, then to the settings
 * panel, then to the reader. The shared state is readingMode, which is always the inverse of
 * overlay visibility.
 */
package com.zalratec.books.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.db.Bookmark;
import com.zalratec.books.gui.activities.IActivityCommonMethods;
import com.zalratec.books.gui.activities.IBackButtonPressDelegatesHolder;
import com.zalratec.books.gui.activities.ICustomActionBarHolder;
import com.zalratec.books.gui.activities.IDeviceScreenOnKeeper;
import com.zalratec.books.gui.activities.IFullScreenSupportingActivity;
import com.zalratec.books.gui.activities.IReaderInterface;
import com.zalratec.books.gui.activities.SearchTextActivity;
import com.zalratec.books.gui.views.ICustomActionBar;
import com.zalratec.books.gui.views.NavigationBarHelper;
import com.zalratec.books.gui.views.PageInfoView;
import com.zalratec.books.gui.views.PageInfoView.PageInfoDisplayMode;
import com.zalratec.books.utils.ClassChecker;
import com.zalratec.books.utils.CompatibilityUtils;
import com.zalratec.books.utils.DrawableUtils;
import com.zalratec.books.utils.StatisticsHelper;

/**
 * Subclasses can read bookManager, currentBook and bookInfo, and can extend onBookOpened, which is
 * marked CallSuper and must run its base body to set up the child fragments.
 */
public class ReaderInterfaceFragmentCommon extends BaseFragment implements EngBookListener,
        IBackButtonPressDelegatesHolder.IBackButtonPressDelegate, IReaderInterface, IVolumeKeysPressListener {
    private final static String logTag = ReaderInterfaceFragmentCommon.class.getSimpleName();

    protected BookManager bookManager;
    @Nullable
    protected Book currentBook;
    /**
     * Stays null until onBookOpened runs; that null check is what makes onBookOpened do its setup
     * only once for this fragment.
     */
    protected BookInfo bookInfo;
    /**
     * Becomes the reader fragment in onBookOpened, and every engine message is passed on to it
     * from engBookGetMessage.
     */
    private EngBookListener engineListener;
    private ICustomActionBar customActionBar;
    private UserSettings userSettings;

    private View controlsLayout;
    private PageInfoView pageInfoView;
    private View contentsImage;
    private ImageView settingsImage;
    private FrameLayout settingsFrame;
    private ImageView bookmarkImage;
    private CheckBox bookmarkCheckBox;
    private SeekBar progressSeekBar;
    private RelativeLayout bottomControlsContainer;
    private RelativeLayout bottomControlsPanel;
    /**
     * The bookmark on the page now shown, or null. It decides whether toggleBookmark adds or
     * removes a bookmark.
     */
    private Bookmark currentBookmark;

    /**
     * True while the overlay is hidden. setControlsVisibility keeps it the inverse of overlay
     * visibility, and it is saved as "is_reading_mode".
     */
    private boolean readingMode = true;

    /**
     * The three child fragments are found again by tag after recreation, so onBookOpened does not
     * add duplicates; navigationFragment is non-null only while the contents screen is open.
     */
    private ReaderFragment readerFragment;
    private ReaderSettingsFragment settingsFragment;
    @Nullable
    private BookNavigationScreenFragment navigationFragment;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the reader menu with search is not
        // shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View root = inflater.inflate(R.layout.fragment_reader_interface, container, false);

        controlsLayout =  root.findViewById(R.id.layoutReaderInterfaceControls);
        pageInfoView = root.findViewById(R.id.tvReadProgress);
        contentsImage = root.findViewById(R.id.imgContents);
        settingsImage = root.findViewById(R.id.imgSettings);
        bookmarkImage = root.findViewById(R.id.imgPageBookmark);
        bookmarkCheckBox = root.findViewById(R.id.chkAddBookmark);
        progressSeekBar = root.findViewById(R.id.seekBar);
        settingsFrame = root.findViewById(R.id.frameSettingsFragment);
        bottomControlsContainer = root.findViewById(R.id.layoutBottomControlsContainer);
        bottomControlsPanel = root.findViewById(R.id.layoutBottomControlsPanel);

        // After recreation the child fragment manager has already restored these fragments, so
        // only the references are picked up here.
        if (savedInstanceState != null) {
            readerFragment = (ReaderFragment) getChildFragmentManager().findFragmentByTag("ReaderFragment");
            settingsFragment = (ReaderSettingsFragment) getChildFragmentManager().findFragmentByTag("SettingsFragment");
            navigationFragment =
                    (BookNavigationScreenFragment) getChildFragmentManager().findFragmentByTag("book_navigation_fragment");
        }
        Activity activity = getActivity();
        if (activity != null) {
            App app = (App) activity.getApplicationContext();
            bookManager = app.getBookManager();
            userSettings = app.getUserSettings();
            ((IFullScreenSupportingActivity) getActivity()).setFullscreenMode(true);
            controlsLayout.setVisibility(View.INVISIBLE);


            pageInfoView.setCurrentPageColor(
                    ContextCompat.getColor(app, R.color.text_selected_reader_bottom_panels));
            pageInfoView.setSecondaryColor(
                    ContextCompat.getColor(app, R.color.text_secondary_reader_bottom_panels));

            settingsImage.setImageDrawable(new DrawableUtils().prepareTintedDrawableSelector(
                    app, R.drawable.ic_settings, R.color.tint_reader_setting_icons));


            // On API 21 and later this draws the track unbroken under the thumb; the zero side
            // padding makes the track span the full width.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressSeekBar.setSplitTrack(false);
            }
            progressSeekBar.setPadding(0, progressSeekBar.getPaddingTop(),
                    0, progressSeekBar.getPaddingBottom());

            bookmarkImage.setOnClickListener(ReaderInterfaceFragmentCommon.this::onBookmarkImageClicked);
            bookmarkCheckBox.setOnClickListener(ReaderInterfaceFragmentCommon.this::onBookmarkCheckClicked);
            contentsImage.setOnClickListener(ReaderInterfaceFragmentCommon.this::onContentsClicked);
            settingsImage.setOnClickListener(ReaderInterfaceFragmentCommon.this::onSettingsClicked);
            pageInfoView.setOnClickListener(ReaderInterfaceFragmentCommon.this::onOverlayClick);

            // The real screen size minus the display metrics gives the space a navigation bar
            // takes over content. For example, a real height of 1920 and a metrics height of 1794
            // give heightDiff 126. The panel then becomes the bar dimension plus 126 high and gets
            // 126 more bottom padding, so the controls sit above the bar. A side bar in landscape
            // adds widthDiff as right padding instead.
            if (NavigationBarHelper.CAN_NAVIGATION_BAR_OVERLAY_CONTENT) {
                final Point point = CompatibilityUtils.getScreenSize(getActivity());

                final WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
                if (windowManager != null) {
                    final Display display = windowManager.getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics ();
                    display.getMetrics(outMetrics);

                    final String msg1 = "real screen size: width = " + point.x + ";  height = " + point.y;
                    final String msg2 = "contents size: width = " + outMetrics.widthPixels + ";  height = " + outMetrics.heightPixels;
                    int heightDiff = point.y - outMetrics.heightPixels;
                    int widthDiff = point.x - outMetrics.widthPixels;

                    if (heightDiff > 0) {
                        ViewGroup.LayoutParams lp = bottomControlsPanel.getLayoutParams();
                        lp.height = getResources().getDimensionPixelSize(R.dimen.height_layoutBottomBar) + heightDiff;
                        bottomControlsPanel.setLayoutParams(lp);
                    }

                    if (heightDiff > 0 || widthDiff > 0) {
                        bottomControlsPanel.setPadding(bottomControlsPanel.getPaddingLeft(),
                                bottomControlsPanel.getPaddingTop(), bottomControlsPanel.getPaddingRight() + widthDiff,
                                bottomControlsPanel.getPaddingBottom() + heightDiff);
                    }
                }
            }

            // If the book was opened before this view existed, setup runs at once; otherwise
            // onBookOpened must be called later.
            final Book book = bookManager.getCurrentBook();
            if (book != null && book.isOpened()) {
                onBookOpened(book);
            }
        }

        // The screen is logged only on first creation, not on recreation.
        if (savedInstanceState == null) {
            new StatisticsHelper().logCurrentScreen("Чтение книги");
        }

        return root;
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the host against every interface that later code casts the activity or context
        // to, then registers this fragment as a back press delegate.
        new ClassChecker(context).insureExtendsOrImplements(
                IFullScreenSupportingActivity.class,
                IActivityCommonMethods.class,
                IDeviceScreenOnKeeper.class,
                IReaderInterface.class,
                ICustomActionBarHolder.class,
                IBackButtonPressDelegatesHolder.class);

        ((IBackButtonPressDelegatesHolder) context).addBackPressDelegate(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the back press delegate registration made in onAttach.
        Context context = getContext();
        if (context != null) {
            ((IBackButtonPressDelegatesHolder) context).removeBackPressDelegate(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The engine listener and keep-screen-on are held only between onStart and onStop.
        if (getActivity() != null) {
            ((IActivityCommonMethods) getActivity()).setEngineEventListener(this);
            ((IDeviceScreenOnKeeper) getActivity()).setKeepScreenOnMode(true);
        }
    }

    @Override
    public void onStop() {

        // Both are cleared before super.onStop, so no engine message reaches a stopped fragment.
        if (getActivity() != null) {
            ((IActivityCommonMethods) getActivity()).setEngineEventListener(null);
            ((IDeviceScreenOnKeeper) getActivity()).setKeepScreenOnMode(false);
        }

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The settings flag is written only when the panel reports itself visible and its frame is
        // visible too.
        savedInstanceState.putBoolean("is_reading_mode", isReadingMode());

        boolean settingsPanelVisible = settingsFragment != null
                && settingsFragment.isSettingsPanelVisible()
                && settingsFrame.getVisibility() == View.VISIBLE;

        if (settingsPanelVisible) {
            savedInstanceState.putBoolean("settings_panel_visibility", true);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restores only non-reading states. If settings was open, the layout is set directly
        // (bottom controls hidden, overlay and settings frame shown) without animating. Otherwise
        // the overlay is shown outside fullscreen. The settings branch needs settingsFragment to
        // have been found by tag in onCreateView.
        if (savedInstanceState != null && !savedInstanceState.getBoolean("is_reading_mode", true)) {
            if (savedInstanceState.getBoolean("settings_panel_visibility", false)) {
                readingMode = false;
                bottomControlsContainer.setVisibility(View.INVISIBLE);
                controlsLayout.setVisibility(View.VISIBLE);
                settingsFrame.setVisibility(View.VISIBLE);
                settingsFragment.setPanelVisibility(true);
            } else {
                setFullscreenAndControls(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            // The custom action bar's menu is preferred, and its clicks are routed to
            // onOptionsItemSelected; the standard menu is used only when there is no custom action
            // bar or it has no menu.
            customActionBar = ((ICustomActionBarHolder)activity).getCustomActionBar();
            if(customActionBar != null && customActionBar.getMenuView().getMenu() != null) {
                final Menu customMenu = customActionBar.getMenuView().getMenu();
                customActionBar.getMenuView().setOnMenuItemClickListener(this::onOptionsItemSelected);
                inflater.inflate(R.menu.reader_menu, customMenu);
                return;
            }
        }

        inflater.inflate(R.menu.reader_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The returned value comes only from super; handling the search item does not change it.
        boolean itemHandled = super.onOptionsItemSelected(item);
        if (item != null) {
            if (item.getItemId() == R.id.menu_item_search_text) {
                FragmentActivity activity = getActivity();
                // Before search starts, the overlay is hidden and the reader's tap mode reset.
                // SearchTextActivity then starts with request code 2 and a slide animation, and
                // only if the book is opened.
                setControlsVisibility(false);
                // readerFragment is null until it is created in onBookOpened or found by tag.
                if (readerFragment != null) {
                    readerFragment.setDefaultTapInteractionMode();
                }
                if (activity != null && currentBook != null && currentBook.isOpened()) {
                    ((IFullScreenSupportingActivity)activity).setFullscreenMode(true);
                    if (getActivity() != null) {
                        startActivityForResult(
                                new Intent(getActivity(), SearchTextActivity.class),
                                2,
                                ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                                        R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left_halfway).toBundle());
                    }
                }
            }
        }
        return itemHandled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the search screen. A synthetic NEEDREDRAW with OK refreshes page info
        // and reaches the reader, and on RESULT_OK the screen returns to fullscreen with the
        // overlay hidden.
        if (requestCode == 2) {
            engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID.NEEDREDRAW, EngBookMyType.TAL_NOTIFY_RESULT.OK);
            if (resultCode == Activity.RESULT_OK) {
                setFullscreenAndControls(true);
            }
        }
    }

    /**
     * Unchecking the box first makes toggleBookmark take the remove branch when currentBookmark is
     * set; the image is then hidden by the last step of toggleBookmark.
     */
    private void onBookmarkImageClicked(View button) {
        bookmarkCheckBox.setChecked(false);
        toggleBookmark();
    }

    /**
     * The click has already flipped the checkbox: now checked means add, unchecked means remove.
     */
    private void onBookmarkCheckClicked(View button) {
        toggleBookmark();
    }

    /**
     * The contents screen is added on top of this fragment's root view and put on the back stack.
     * Its tag "book_navigation_fragment" is the one onCreateView looks up after recreation, and
     * onBackPressed pops it. Search marks are cleared even when no screen is added.
     */
    private void onContentsClicked(View button) {
        BookInfo bookInfo = this.bookInfo;
        if (getActivity() != null && getView() != null) {
            new StatisticsHelper().logCurrentScreen("Оглавление");

            final String tag = BookNavigationScreenFragment.class.getSimpleName();
            navigationFragment = BookNavigationScreenFragment.newInstance(bookInfo,
                    getActivity().getResources().getBoolean(R.bool.use_cover_as_background_in_contents_screen));

            getChildFragmentManager().beginTransaction().setCustomAnimations(
                    R.anim.slide_in_right_to_left, R.anim.slide_out_left_to_right,
                    R.anim.slide_in_right_to_left, R.anim.slide_out_left_to_right
            ).add(getView().getId(), navigationFragment, "book_navigation_fragment").addToBackStack(tag).commit();
        }

        clearSearchMarks();
    }

    /**
     * A tap while the mode is NONE switches the mode once. The resulting mode is saved to settings
     * and passed to the reader, so it lasts across sessions.
     */
    private void onOverlayClick(View view) {
        if (view instanceof PageInfoView) {
            if (pageInfoView.getDisplayMode() == PageInfoDisplayMode.NONE) {
                pageInfoView.switchMode();
            }

            PageInfoDisplayMode pageInfoDisplayMode = pageInfoView.getDisplayMode();
            userSettings.savePageInfoMode(pageInfoDisplayMode);

            if (readerFragment != null) {
                readerFragment.setPageInfoDisplayMode(pageInfoDisplayMode);
            }
        }
    }

    private void toggleBookmark() {
        if (getContext() != null && currentBook != null) {
            // Adds when the box is checked or there is no known bookmark here; the add callback
            // stores the new bookmark in currentBookmark.
            if (bookmarkCheckBox.isChecked() || currentBookmark == null) {
                bookManager.addBookmark(currentBook, this::setCurrentBookmark);
                new StatisticsHelper().logBookmarkAction("Установка закладки", currentBook.getBookInfo());
            } else {
                bookManager.removeBookmark(currentBook, currentBookmark.getId(), null);
                new StatisticsHelper().logBookmarkAction("Снятие закладки", currentBook.getBookInfo());
            }
            // The image follows the checkbox state at once, without waiting for the bookmark
            // manager's result.
            bookmarkImage.setVisibility(bookmarkCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        }
    }

    private void setCurrentBookmark(Bookmark bookmark) {
        currentBookmark = bookmark;
    }

    @CallSuper
    protected void onBookOpened(@NonNull final Book book) {
        // Runs only the first time an opened book arrives while attached. It records the book as
        // last read and copies the authors, and replaces the title with its form without a file
        // extension only when the title is non-empty.
        if (bookInfo == null && book.isOpened() && getActivity() != null) {
            currentBook = book;
            bookInfo = book.getBookInfo();
            ((App) getActivity().getApplication()).getOpenedBooksHistory().addLastReadBook(book.getBookInfo().getId());

            BookInfo bookInfoFromEngine = book.getBookInfo();

            bookInfo.setAuthors(bookInfoFromEngine.getAuthors());

            if (bookInfoFromEngine.getTitle().length() > 0) {
                bookInfo.setTitle(bookInfoFromEngine.getBookTitleWithoutFileExtension());
            }

            // The title is set only if onCreateOptionsMenu has already obtained customActionBar.
            if (getActivity() != null &&
                    this.bookInfo != null &&
                    customActionBar != null) {
                int titleTypeface = getActivity().getResources().getInteger(R.integer.action_bar_title_typeface);
                customActionBar.setTitle(this.bookInfo.getTitle(), titleTypeface);
            }

            // Seek bar positions run from 0 to size minus 1. For example, a size of 500 gives max
            // 499, and a size of 0 or less gives max 0.
            int maxValue = 0;
            int bookSize = book.getSize();
            if (bookSize > 0) {
                maxValue = bookSize - 1;
            }

            progressSeekBar.setMax(maxValue);
            progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener());

            // New child fragments are made only when none was recovered by tag, so a recreated
            // screen reuses the restored ones.
            if (readerFragment == null) {
                readerFragment = new ReaderFragment();
                getChildFragmentManager().beginTransaction().replace(
                        R.id.readerContainerFrame, readerFragment, "ReaderFragment").commit();
            }

            if (settingsFragment == null) {
                settingsFragment = ReaderSettingsFragment.newInstance("Чтение книги");
                getChildFragmentManager().beginTransaction().replace(
                        R.id.frameSettingsFragment, settingsFragment, "SettingsFragment"
                ).commit();
            }

            // After each page draw, onPostDraw syncs the seek bar and bookmark state. From here
            // on, the reader also receives every engine message.
            readerFragment.setPostDrawEventListener(ReaderInterfaceFragmentCommon.this::onPostDraw);
            engineListener = readerFragment;

            // Passing true forces a bookmark lookup for the first page, whatever the position
            // range says.
            updatePageInfo();
            setOverlayVisible(true);
        }
    }

    private void onPostDraw() {
        // On the last page the thumb goes to max even if the read position is lower, so the bar
        // looks finished. The seek listener leaves that max in place because the book reports it
        // is on the last page.
        if (currentBook.isOnTheLastPage()) {
            progressSeekBar.setProgress(progressSeekBar.getMax());
        } else {
            progressSeekBar.setProgress(currentBook.getReadPosition());
        }
        // Not forced: the bookmark state is looked up again only when the book reports its page
        // position range changed.
        setOverlayVisible(false);
    }

    private void setOverlayVisible(boolean force) {
        // force skips the range check and is passed on to the lookup; both checkbox and image
        // mirror whether a bookmark was found.
        if (currentBook != null && (force || currentBook.isPagePositionRangeUpdatedForBookmarkCheck())) {
            currentBookmark = currentBook.getBookmarkByPosition(force);
            bookmarkCheckBox.setChecked(currentBookmark != null);
            bookmarkImage.setVisibility(currentBookmark == null ? View.GONE : View.VISIBLE);
        }
    }

    private void updatePageInfo() {
        if (currentBook != null) {
            // The first call binds the book to the page info view and starts it in percent mode;
            // later calls only refresh it.
            if (pageInfoView.getBook() == null) {
                pageInfoView.setBook(currentBook);
                pageInfoView.setDisplayMode(PageInfoDisplayMode.PERCENT_OF_READ_POSITION);
            }

            pageInfoView.onPagesRendered();
            progressSeekBar.setProgress(currentBook.getReadPosition());
        }
    }

    // Called once the settings panel is revealed: hides the bottom controls and goes fullscreen
    private void hideBottomControls() {
        bottomControlsContainer.setVisibility(View.INVISIBLE);
        if (getActivity() != null) {
            ((IFullScreenSupportingActivity) getActivity()).setFullscreenMode(true);
        }
    }

    /**
     * Fullscreen and overlay visibility always change together: fullscreen true hides the controls
     * and sets readingMode true.
     */
    private void setFullscreenAndControls(boolean fullscreen) {
        if (getActivity() != null) {
            ((IFullScreenSupportingActivity) getActivity()).setFullscreenMode(fullscreen);
            setControlsVisibility(!fullscreen);
        }
    }

    private void clearSearchMarks() {
        if (readerFragment != null) {
            readerFragment.clearSearchResultsMarksAfterPageRedrawn();
        }
    }

    @Override
    public void setControlsVisibility(boolean visible) {
        // Set first, so isReadingMode is correct even when the layout work below is skipped.
        readingMode = !visible;

        // Before the settings fragment exists, no layout changes, but readingMode and the page
        // info mode still update.
        if (settingsFragment != null) {
            // Hiding while the settings panel is open animates the panel out, and the callback
            // restores the bottom controls; any other case toggles the overlay directly.
            if (!visible && settingsFragment.isSettingsPanelVisible() && settingsFrame.getVisibility() == View.VISIBLE) {
                new StatisticsHelper().logCurrentScreen("Чтение книги");
                settingsFragment.hideSettingsPanel(ReaderInterfaceFragmentCommon.this::showBottomControlsHideSettings);
            } else {
                controlsLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                bottomControlsContainer.setVisibility(View.VISIBLE);

                if (visible) {
                    settingsFrame.setVisibility(View.INVISIBLE);
                }
            }
        }

        // When shown, the page info uses the saved mode, with NONE replaced by percent so the
        // visible overlay always shows progress.
        if (visible) {
            PageInfoDisplayMode pageInfoDisplayMode = userSettings.loadPageInfoMode();
            switch (pageInfoDisplayMode) {
                case PERCENT_OF_READ_POSITION:
                case CURRENT_AND_TOTAL_PAGES:
                    pageInfoView.setDisplayMode(pageInfoDisplayMode);
                    break;
                case NONE:
                    pageInfoView.setDisplayMode(PageInfoDisplayMode.PERCENT_OF_READ_POSITION);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callback once the settings panel has hidden: the overlay goes back to its reading state with
     * the bottom bar ready for next time.
     */
    private void showBottomControlsHideSettings() {
        controlsLayout.setVisibility(View.INVISIBLE);
        bottomControlsContainer.setVisibility(View.VISIBLE);
        settingsFrame.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean isReadingMode() {
        return readingMode;
    }

    @Override
    public void onColorThemeChanged() {
        if (readerFragment != null) {
            readerFragment.updateReaderControlsParameters();
        }
    }


    @Override
    public void onReaderParametersChanged() {
        if (readerFragment != null) {
            readerFragment.updateReaderControlsParameters();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The contents screen closes first. Its back stack entry is popped, the screen goes
        // fullscreen, and a forced bookmark lookup runs because the page may have changed while it
        // was open.
        if (navigationFragment != null) {
            new StatisticsHelper().logCurrentScreen("Чтение книги");

            navigationFragment = null;
            getChildFragmentManager().popBackStack();
            setFullscreenAndControls(true);
            setOverlayVisible(true);
            readerFragment.setDefaultTapInteractionMode();

            return true;
        }

        // With settings open, the overlay is visible, so the argument is true. That leads to
        // setControlsVisibility(false), which animates the panel out and enters fullscreen.
        if (settingsFragment != null && settingsFragment.isSettingsPanelVisible()) {
            readerFragment.setDefaultTapInteractionMode();
            setFullscreenAndControls(controlsLayout.getVisibility() == View.VISIBLE);

            return true;
        }

        // Only when neither screen is open does the reader get the key; before a reader exists the
        // press is not consumed.
        return readerFragment != null && readerFragment.onBackPressed();
    }

    @Override
    public boolean onVolumeUpPressed(int duration) {
        // While the contents screen is open the key is consumed but pages do not turn; a page turn
        // by the reader hides the overlay.
        if (navigationFragment != null) {
            return true;
        }

        if (readerFragment != null) {
            final boolean handled = readerFragment.onVolumeUpPressed(duration);
            if (handled) {
                setFullscreenAndControls(true);
            }
            return handled;
        }
        return false;
    }

    @Override
    public boolean onVolumeDownPressed(int duration) {
        // Same order as volume up: contents screen swallows the key, otherwise the reader decides
        // and a handled press hides the overlay.
        if (navigationFragment != null) {
            return true;
        }

        if (readerFragment != null) {
            final boolean handled = readerFragment.onVolumeDownPressed(duration);
            if (handled) {
                setFullscreenAndControls(true);
            }
            return handled;
        }
        return false;
    }

    @Override
    public void onAuthError(@NonNull String message) {
        super.onAuthError(message);
        // The message is shown only while a context is attached.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {

        // Only NEEDREDRAW with OK on an opened current book updates page info here. Every message,
        // whatever its id, is still passed on to the reader when one is set.
        if (bookManager != null) {
            Book book = bookManager.getCurrentBook();

            if (book != null) {
                switch (id) {
                    case NEEDREDRAW:
                        if (result == EngBookMyType.TAL_NOTIFY_RESULT.OK && book.isOpened()) {
                            updatePageInfo();
                        }
                        break;

                    default:
                        break;
                }

            }
        }

        if (engineListener != null) {
            engineListener.engBookGetMessage(id, result);
        }
    }

    private void onSettingsClicked(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new StatisticsHelper().logCurrentScreen("Настройки чтения");

            // The frame is made visible before the reveal animation starts, and hideBottomControls
            // runs once the reveal ends.
            settingsFrame.setVisibility(View.VISIBLE);
            if (settingsFragment != null) {
                settingsFragment.revealSettingsPanel(ReaderInterfaceFragmentCommon.this::hideBottomControls);
            }
        }
    }

    /**
     * Dragging only previews the page info for the thumb position; the book navigates when the
     * finger lifts.
     */
    final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * The thumb position when a drag starts, put back if navigation to the new position is
         * refused.
         */
        private int lastProgress = 0;

        @Override
        final public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // When a non-user change moves the thumb to max on an opened book that is not on its
            // last page, it is set back to the read position.
            if (progress == seekBar.getMax() && !fromUser &&
                    currentBook != null && currentBook.isOpened() && !currentBook.isOnTheLastPage()) {
                seekBar.setProgress(currentBook.getReadPosition());
            } else {
                // Any other change, from the user or the code, only updates the page info preview
                // for that position, without moving the book.
                pageInfoView.updatePageInfoForTempPosition(progress);
            }

            // A user drag clears search marks, as opening contents does.
            if (fromUser) {
                clearSearchMarks();
            }
        }

        @Override
        final public void onStartTrackingTouch(SeekBar seekBar) {
            lastProgress = seekBar.getProgress();
        }

        @Override
        final public void onStopTrackingTouch(SeekBar seekBar) {
            if (currentBook != null) {
                // When blockActionForNonSubscribed refuses the target position, the thumb snaps
                // back to lastProgress. A release at max goes to the last page, which matches
                // onPostDraw putting the thumb at max on the last page.
                if (!blockActionForNonSubscribed(currentBook, seekBar.getProgress())) {
                    if (seekBar.getProgress() == seekBar.getMax()) {
                        currentBook.navigateToLastPage(true);
                    } else {
                        currentBook.navigateToPosition(seekBar.getProgress(), true);
                    }
                } else {
                    seekBar.setProgress(lastProgress);
                }
                // Page info shows the final thumb position, either the new one or the restored
                // one, and the drag is logged either way.
                pageInfoView.updatePageInfoForTempPosition(seekBar.getProgress());

                new StatisticsHelper().logBookNavigateEvent(
                        currentBook.getBookInfo(), "Перетаскивание ползунка");
            }
        }
    }
}
