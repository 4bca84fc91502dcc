/*
 * Runs the main screen shared by the app's variants: it inflates the drawer layout, sets up the
 * toolbar, sidebar toggle, custom action bar and search panel, and hands lifecycle, permission,
 * activity-result, navigation and book-engine events to the global MainPresenter, which makes the
 * decisions. The nested SidebarDrawerToggle keeps the current screen tag, which is written by
 * navigation and by setCurrentScreenName, saved across recreation and logged to statistics when
 * the drawer closes. The activityStarted flag, true only between onStart and onStop, decides
 * whether engine messages and loading progress reach the registered fragment. In onCreate the
 * views must be found before initSidebarMenu runs, and the MVP delegate must be attached before
 * presenter.onActivityCreate and the search panel are set up.
 */
package com.zalratec.books.gui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.gui.activities.base.BookOpenSupportingMvpActivity;
import com.zalratec.books.gui.activities.base.IBookOpenSupportingScreenManager;
import com.zalratec.books.gui.fragments.IItemsDisplayModeChangeable;
import com.zalratec.books.gui.fragments.ISoftKeyboardSupportingFragment;
import com.zalratec.books.gui.fragments.LibraryFragment;
import com.zalratec.books.gui.misc.BackPressDelegatesStack;
import com.zalratec.books.gui.misc.PdfReaderAppController;
import com.zalratec.books.gui.views.CustomViewActionBar;
import com.zalratec.books.gui.views.ICustomActionBar;
import com.zalratec.books.gui.views.ViewLocation;
import com.zalratec.books.gui.views.viewcontroller.SearchPanelController;
import com.zalratec.books.mvp.presenters.IBookOpenSupportingPresenter;
import com.zalratec.books.mvp.presenters.MainPresenter;
import com.zalratec.books.mvp.views.IMainView;
import com.zalratec.books.utils.DynamicPermissionsHelper;
import com.zalratec.books.utils.StatisticsHelper;
import com.zalratec.books.utils.StatisticsHelperCommon;
import com.zalratec.books.utils.ViewUtils;
import com.melnerel.statisticslib.Statistics;

import java.util.List;

/**
 * Консолидация совместного кода для разных версий приложения, работающих через MainActivity.
 */
@SuppressWarnings("FieldCanBeLocal")
public abstract class MainActivityCommon extends BookOpenSupportingMvpActivity
    implements NavigationView.OnNavigationItemSelectedListener,
    ActivityCompat.OnRequestPermissionsResultCallback,
    EngBookListener,
    IBackButtonPressDelegatesHolder,
    ICustomActionBarHolder,
    IMainActivity,
    ISearchTextInputModeSupporting,
    ISidebarMenuLocker,
    IMainView,
        DynamicPermissionsHelper.IPermissionHelperActivity,
    StatisticsHelperCommon.IScreenNameChangeListener
{
    private static final String TAG = "MainActivityCommon";

    // Request codes
    public static final int REQUEST_CODE_SCAN_LOCAL_FILES = 1;
    /**
     * Only REQUEST_CODE_OPEN_ABOUT_BOOK_SCREEN is read in this class, in onActivityResult, where
     * it is one of the codes whose result may carry a book download URL.
     */
    public static final int REQUEST_CODE_DOWNLOAD_BOOK = 2;
    public static final int REQUEST_CODE_OPEN_ABOUT_BOOK_SCREEN = 7;

    // Bundle keys
    private static final String KEY_SIDEBAR_CHECKED_MENU_ITEM_ID = "sidebar_checked_menu_item_id";
    /**
     * Holds sidebarToggle.screenTag across recreation, even though the key string says "tag" and
     * the constant says "name".
     */
    private static final String KEY_CURRENT_SCREEN_NAME = "current_screen_tag";

    /**
     * The most recently shown AlertDialog; each new dialog replaces the reference, and onStop
     * dismisses whichever one is stored.
     */
    protected AlertDialog dialog;

    protected DrawerLayout drawer;

    protected NavigationView navigationView;

    protected Toolbar actionBar;

    /**
     * Wraps the same toolbar that becomes the support action bar; fragments reach it through
     * getCustomActionBar.
     */
    protected CustomViewActionBar customActionBar;

    /**
     * Presenter, управляющий общими для нескольких экранов нашего приложения возможностями, в том
     * числе - погружением в книгу.
     */
    @InjectPresenter(type = PresenterType.GLOBAL, tag = "MainPresenter")
    MainPresenter presenter;

    /**
     * Null until initSidebarMenu runs in onCreate, which is why the lifecycle callbacks check it
     * before use; it also holds the current screen tag.
     */
    SidebarDrawerToggle sidebarToggle;

    @Nullable
    protected SearchPanelController searchPanelController;

    public MainActivityCommon() {
        super();
    }

    @NonNull
    final BackPressDelegatesStack backPressDelegates = new BackPressDelegatesStack();

    /**
     * Taken from the App object in onCreate and then rebound to this activity in onCreate,
     * onStart, onResume and onNewIntent.
     */
    private BookManager bookManager;

    private UserSettings userSettings;

    /**
     * The fragment that receives engine messages and the local-scan import; onStop clears it, so a
     * fragment must register again after each restart.
     */
    private EngBookListener engineEventListener = null;

    /**
     * Set in onStart and cleared in onStop; engBookGetMessage and showLoadingProgress forward
     * nothing while it is false.
     */
    private boolean activityStarted = false;

    /**
     * ID выбранного пункта бокового меню.
     */
    @IdRes
    private int sidebarCheckedMenuItemId;

    /**
     * Actions queued on the screen manager wait until onPostResume runs them.
     */
    protected final ScreenManager screenManager = new ScreenManager(this);

    // Callbacks

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be in place before the findViewById calls below; initSidebarMenu would
        // fail on a null drawer or navigation view.
        setContentView(R.layout.activity_main);

        drawer = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.navigationView);
        actionBar = findViewById(R.id.actionBar);

        // Сначала получаем готовый объект из Application.
        bookManager = ((App)this.getApplication()).getBookManager();
        userSettings = ((App)this.getApplication()).getUserSettings();

        // Привязываемся к активити, чтобы иметь возможность вызывать его методы.
        bookManager.bindActivity(this);

        // Applies the brightness stored in user settings to this window; onActivityResult applies
        // it again after returning from the reader.
        ViewUtils.setCustomBrightness(getWindow(), ((App)this.getApplication()).getUserSettings().loadBrightnessValue());

        // The toolbar becomes the support action bar before it is wrapped and handed to the drawer
        // toggle.
        setSupportActionBar(actionBar);

        customActionBar = new CustomViewActionBar(actionBar);

        // create ActionBarDrawerToggle (sidebar main menu)
        initSidebarMenu(actionBar);

        // Attaches this view to its presenters before presenter.onActivityCreate is called below.
        getMvpDelegate().onAttach();

        // Subclass hook that runs before the presenter hears about creation; it does nothing here.
        updatePresenterOnActivityCreated(savedInstanceState);

        // Предупреждаем нашего специального презентера, отвечающего за поддержку экрана чтения,
        // о том, что активити, к которому он привязан, было создано (или пересоздано).
        presenter.onActivityCreate(this, savedInstanceState != null);

        // Built last because its delegate is the presenter, which must already be notified of
        // creation.
        searchPanelController = new SearchPanelController(this, findViewById(R.id.layoutSearch));
        searchPanelController.setDelegate(presenter);
    }

    @Override
    public void onDestroy() {
        // Frees this activity from the BookManager held by the application, guarded by an
        // instanceof check on the application context.
        if (getApplicationContext() instanceof App) {
            ((App) getApplicationContext()).getBookManager().free(this);
        }

        if (searchPanelController != null) {
            // Сообщаем, что активити к которому был прикреплён объект, уже уничтожен
            searchPanelController.onDestroy();
        }

        // The presenter is told before super.onDestroy so it can still work with the activity.
        presenter.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        screenManager.processPendingActions();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Syncing after the state is restored lets the hamburger indicator match whether the
        // drawer is actually open.
        if (sidebarToggle != null) {
            sidebarToggle.syncState();
        }
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (sidebarToggle != null) {
            sidebarToggle.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The checked id and screen tag written here are read back in onRestoreInstanceState.
        outState.putInt(KEY_SIDEBAR_CHECKED_MENU_ITEM_ID, sidebarCheckedMenuItemId);

        if (sidebarToggle != null) {
            outState.putString(KEY_CURRENT_SCREEN_NAME, sidebarToggle.screenTag);
        }

        if (searchPanelController != null) {
            searchPanelController.saveInstanceState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing bundle gives 0, and setSidebarCheckedItem(0) then unchecks every item.
        sidebarCheckedMenuItemId = savedInstanceState != null
                ? savedInstanceState.getInt(KEY_SIDEBAR_CHECKED_MENU_ITEM_ID)
                : 0;

        setSidebarCheckedItem(sidebarCheckedMenuItemId);

        if (sidebarToggle != null) {
            String currentSavedScreenName = savedInstanceState != null
                    ? savedInstanceState.getString(KEY_CURRENT_SCREEN_NAME)
                    : null;

            // If the key is absent, the tag becomes null and onDrawerClosed logs no screen until a
            // new tag is set.
            sidebarToggle.screenTag = currentSavedScreenName;
        }

        if (searchPanelController != null) {
            searchPanelController.restoreInstanceState(this, savedInstanceState);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // bookManager is null only if onCreate has not yet assigned it, hence the check here while
        // onResume and onStart call it directly.
        if (bookManager != null) {
            bookManager.bindActivity(this);
        }

        presenter.onNewIntent(this, intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        bookManager.bindActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        bookManager.bindActivity(this);

        // navigationBarHelper is not declared in this class; here the navigation bar and the
        // support action bar are both shown on each start.
        navigationBarHelper.showNavigationBar(getWindow(), true);

        if(getSupportActionBar() != null)
            getSupportActionBar().show();

        // Set before the statistics session opens and before the drawer listener is attached, so
        // engine messages arriving from here on reach the listener.
        activityStarted = true;

        Statistics.getInstance().open(this);

        if (screenManager.loadingFragment != null) {
            screenManager.loadingFragment.updateColorTheme();
        }

        // The toggle listens to the drawer only while the activity is started; onStop removes it
        // again, so registering it on each start avoids adding it twice.
        if ((drawer != null) && (sidebarToggle != null)) {
            drawer.addDrawerListener(sidebarToggle);
            sidebarToggle.syncState();

            // If the drawer is already open, for example after recreation, the opened handler is
            // run by hand so the keyboard is hidden and the menu screen is logged.
            if ((navigationView != null) && (drawer.isDrawerOpen(navigationView))) {
                sidebarToggle.onDrawerOpened(navigationView);
            }
        }
    }

    @Override
    public void onStop() {
        activityStarted = false;
        // Dropping the listener on stop means engine messages after onStop go only to the
        // presenter.
        engineEventListener = null;

        if ((drawer != null) && (sidebarToggle != null)) {
            drawer.removeDrawerListener(sidebarToggle);
        }

        if (getWindow() != null) {
            // Keeps the soft keyboard hidden when the activity comes back to the foreground.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Dismissing here stops a dialog from staying attached to a stopped window.
        if (dialog != null) {
            dialog.dismiss();
        }

        Statistics.getInstance().close(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the toggle exists, its result is returned as is, including false, and super does
        // not see the item.
        if (sidebarToggle!=null) {
            return sidebarToggle.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Tapping the item that is already checked skips the switch and only reaches super.
        if (item.isChecked()) return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_item_export_db:
                // copyDBToExternalStorage returns the target path on success and null on failure;
                // on failure the toast names a missing WRITE_EXTERNAL_STORAGE permission if that
                // is the cause.
                String res = bookManager.getLocalStorage().copyDBToExternalStorage(getApplicationContext());

                if (res!=null) {
                    res = "Exported to: " + res;
                } else {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        res = "FAILED: Missing WRITE_EXTERNAL_STORAGE permission";
                    } else
                        res = "FAILED";
                }
                Toast.makeText(getApplicationContext(), res, Toast.LENGTH_LONG).show();
                return true;

            // Leaving debug mode closes any open book, clears the action bar menu, checks Library,
            // shows the library and hides the debug group; it returns false, unlike the other
            // handled cases.
            case R.id.menu_item_prod_mode:
                App.cancelDebugMode();
                bookManager.closeBook(this);
                if (customActionBar!=null && customActionBar.getMenuView().getMenu() != null) {
                    customActionBar.getMenuView().getMenu().clear();
                }

                onScreenSwitchedAfterNavigationItemSelected(navigationView.getMenu().findItem(R.id.menu_item_library),
                        "Книги");

                screenManager.showLibrary();

                navigationView.getMenu().findItem(R.id.menu_item_debug_group).setVisible(false);

                return false;

            // After this break the method ends in the final super.onOptionsItemSelected call
            // rather than returning true.
            case R.id.menu_item_library:
                onScreenSwitchedAfterNavigationItemSelected(
                        item,
                        "Книги"
                );
                screenManager.showLibrary();
                break;

            case R.id.menu_item_toggle_books_display_mode:
                // Each top-level fragment that implements IItemsDisplayModeChangeable is toggled.
                // Any other fragment has its direct children checked one level deep, so a pager
                // fragment holding two library pages toggles both pages.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            if (fragment instanceof IItemsDisplayModeChangeable) {
                                ((IItemsDisplayModeChangeable) fragment).changeLibraryDisplayMode();
                            } else {
                                // Возможно, это фрагмент ViewPager, и ему нужно проверить свои вложенные
                                for (Fragment childFragment : fragment.getChildFragmentManager().getFragments()) {
                                    if (childFragment instanceof IItemsDisplayModeChangeable) {
                                        ((IItemsDisplayModeChangeable)childFragment).changeLibraryDisplayMode();
                                    }
                                }
                            }
                        }
                    }
                }

                drawer.closeDrawers();
                return true;

            case R.id.menu_item_restore_preloaded_books:
                //noinspection Convert2MethodRef
                bookManager.deployPreloadedBooksAsync(getApplicationContext(), () -> onBooksRestored(), true);
                drawer.closeDrawers();
                return true;
        }

        return super.onOptionsItemSelected(item) ;
    }

    private void onBooksRestored() {
        Toast.makeText(getApplicationContext(), "Books restored", Toast.LENGTH_SHORT).show();
        // The cached book list is cleared before the library screen is shown again.
        bookManager.clearBookListCache();
        screenManager.showLibrary();
    }

    /**
     * Expects sidebarToggle, drawer and customActionBar to be set up already, since none of them
     * is null-checked here. A null item stores 0 and unchecks all sidebar items.
     */
    protected void onScreenSwitchedAfterNavigationItemSelected(@Nullable MenuItem item, @NonNull String screenTag) {
        sidebarToggle.screenTag = screenTag;
        drawer.closeDrawers();

        sidebarCheckedMenuItemId = (item != null) ? item.getItemId() : 0;

        if (item != null) {
            item.setChecked(true);
        } else {
            if (navigationView.getMenu() != null) {
                setSidebarCheckedItem(0);
            }
        }

        // Action buttons left over from the previous screen are reset for the new one.
        customActionBar.resetActionButtons();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: first an open drawer is closed, then search mode is
        // cancelled, then the newest delegate is asked, and only if it declines do the presenter
        // and the default handling run.
        if (drawer != null && navigationView != null && drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);
        } else if (searchPanelController != null && searchPanelController.isInSearchMode()) {
            presenter.onCancelSearchTextInputModeClicked();
        } else {
            IBackButtonPressDelegate backPressDelegate = backPressDelegates.getLastAddedDelegate();
            // A delegate returning true consumes the press; a missing delegate or false lets the
            // activity finish or pop as usual.
            if ((backPressDelegate == null) || (!backPressDelegate.onBackPressed())) {
                // Сообщаем презентеру о нажатии кнопки Back
                presenter.onBackPressed();

                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean isRequestedPermissionNeverAskAgain = false;

        // Rationale checks exist only from Android M; the flag is set as soon as one requested
        // permission has no rationale to show and stays false on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    isRequestedPermissionNeverAskAgain = true;
                    break;
                }
            }
        }

        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults, isRequestedPermissionNeverAskAgain);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        new StringBuilder("onActivityResult: requestCode = ").append(requestCode).append("; resultCode = ").append(resultCode)
                .append("; data = ").append(data);
        super.onActivityResult(requestCode, resultCode, data);

        // The presenter sees every result first; the handling below runs in addition to it.
        presenter.onActivityResult(requestCode, resultCode, data);

        // Обработка возврата из скачивания книги через встроенный браузер
        boolean isResultProcessedPreviously = false;
        // For these codes a successful result with a "download_book_url" extra starts a download;
        // the flag tells the reader-return handling that a download was already started.
        if ((requestCode == 1017 || requestCode == REQUEST_CODE_READER || requestCode == REQUEST_CODE_OPEN_ABOUT_BOOK_SCREEN) && resultCode == RESULT_OK && data != null) {

            String bookUrl = data.getStringExtra("download_book_url");
            String fileName = data.getStringExtra("downloaded_file_name");

            if (bookUrl != null) {
                isResultProcessedPreviously = true;
                new StringBuilder("Download from embedded browser: ").append(bookUrl).append("\t fileName = ")
                        .append(fileName);
                presenter.processBookUrlWithPermissionCheck(this, bookUrl, fileName);

                if (drawer != null) {
                    drawer.closeDrawers();
                }
            }
        }

        // Возврат из читалки
        if (requestCode == REQUEST_CODE_READER) {
            ViewUtils.setCustomBrightness(getWindow(), ((App)this.getApplication()).getUserSettings().loadBrightnessValue());

            if (resultCode != RESULT_OK || data == null) {
                presenter.onReturnFromReader(false);
            } else {
                presenter.onReturnFromReader(isResultProcessedPreviously);
            }

            // Показ диалога об ошибке движка книги, если читалка его запросила
            if (data != null) {
                // The reader asks for an engine-error dialog through a boolean extra, which is
                // checked whatever the result code is.
                if (data.getBooleanExtra("should_show_engine_dialog", false)) {
                    presenter.onShouldShowDialogBookEngineError(data);
                }
            }
        } else if (requestCode == REQUEST_CODE_PDF_READER) {
            // Возврат из приложения для чтения PDF
            presenter.onReturnFromPdfReader(getApplicationContext(), resultCode, data);
        } else if (requestCode == 6) {
            // Файл из загрузок, выбранный вручную
            presenter.onDownloadedFileSelectedManually(this, requestCode, resultCode, data);
        }
    }

    protected void initSidebarMenu(@Nullable Toolbar toolbar) {
        // Uses drawer and navigationView, so it must run after the findViewById calls in onCreate.
        sidebarToggle = new SidebarDrawerToggle(this, drawer, toolbar);

        sidebarToggle.syncState();

        navigationView.setItemTextAppearance(R.style.SideBarMenuItem);
        navigationView.setItemTextColor(ContextCompat.getColorStateList(this, R.color.text_sidebar_menu_item));
        navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.selector_checkable_accent));
        navigationView.setItemBackgroundResource(R.drawable.selector_background_sidemenu_item);

        navigationView.setNavigationItemSelectedListener(this);

        // The menu is inflated after the styling and listener are set, and the debug group is
        // looked up only once the menu exists.
        navigationView.inflateMenu(R.menu.sidebar_menu);
        MenuItem debugItem = navigationView.getMenu().findItem(R.id.menu_item_debug_group);

        if (debugItem != null) {
            // The debug group is visible only in debug builds, and its submenu is filled from
            // debug_menu only then; if inflation throws, the group stays as it is.
            debugItem.setVisible(App.isDebug());

            if (App.isDebug()) {
                try {
                    getMenuInflater().inflate(R.menu.debug_menu, debugItem.getSubMenu());
                } catch (Exception e) {

                }
            }
        }

        // Library is the item checked at first start; a restored state later overrides it.
        navigationView.setCheckedItem(R.id.menu_item_library);
    }

    private void setSidebarCheckedItem(@IdRes int sidebarCheckedMenuItemId) {
        if (navigationView != null && navigationView.getMenu()!=null) {
            int count = navigationView.getMenu().size();
            // Only top-level menu items are visited. With id 0 every item is unchecked; with the
            // Library id only Library ends up checked.
            for (int i = 0; i < count; i++) {
                MenuItem item = navigationView.getMenu().getItem(i);
                item.setChecked(sidebarCheckedMenuItemId != 0 && item.getItemId() == sidebarCheckedMenuItemId);
            }
        }
    }

    /**
     * Возвращает тэг отображаемого в данный момент экрана.
     */
    @Nullable
    protected String getCurrentScreenTag() {
        return (sidebarToggle == null) ? null : sidebarToggle.screenTag;
    }

    // Implementation

    @Override
    public void onShowSearchPanelClicked() {
        presenter.onShowSearchPanelClicked();
    }

    @Override
    public void closeKeyboardOpenedForSearchTextInput() {
        if (searchPanelController != null && searchPanelController.isInSearchMode()) {
            searchPanelController.closeKeyboard(this);
        }
    }

    @Override
    public void openBrowser(@NonNull String url) {
        WebBrowserActivity.openWebBrowserForResult(this, url, false);
    }

    @Override
    public void cacheClickedCoverImageLocation(@Nullable
            ImageView ivCover
    ) {
        // A click without a cover view caches nothing.
        if (ivCover == null) {
            return;
        }

        int[] coverImageCoords = new int[]{0, 0};
        // Fills the array with the absolute screen x and y of the cover; these are passed together
        // with its width and height.
        ViewUtils.getAbsoluteLocationOnScreen(this, ivCover, coverImageCoords);
        presenter.cacheClickedCoverImageParameters(
            ivCover.getDrawable(),
            new ViewLocation(
                ivCover.getWidth(),
                ivCover.getHeight(),
                coverImageCoords[0],
                coverImageCoords[1]
            )
        );
    }

    @Override
    public void openReader(
        @NonNull BookInfo bookInfo,
        @NonNull String openBookFromStatsTag
    ) {
        // Обязательно перед открытием книги - чтобы различать потом, какая книга каким событием была открыта
        presenter.setOpenBookFromStatsTag(openBookFromStatsTag);
        // The stats tag is set first so the presenter can tell later which event opened this book.
        openReaderForBook(bookInfo);
    }

    @Override
    public void setEngineEventListener(@Nullable EngBookListener engineEventListener) {
        this.engineEventListener = engineEventListener;

        // The keyboard fragment is replaced only when the new listener implements
        // ISoftKeyboardSupportingFragment; null or any other listener leaves the previous one in
        // place.
        if (sidebarToggle != null) {
            if (this.engineEventListener instanceof ISoftKeyboardSupportingFragment) {
                sidebarToggle.softKeyboardFragment = (ISoftKeyboardSupportingFragment)this.engineEventListener;
            }
        }
    }

    /**
     * Сообщение от движка книги, включая сообщения о загрузке книги
     *
     * @param engNotifyID notify id
     * @param par         parameter
     */
    @Override
    public void engBookGetMessage(
        EngBookMyType.TAL_NOTIFY_ID engNotifyID,
        EngBookMyType.TAL_NOTIFY_RESULT par
    ) {
        // The base class and the presenter receive every message; the registered fragment gets it
        // only while the activity is started.
        super.engBookGetMessage(engNotifyID, par);
        presenter.processBookEngineEvent(this, engNotifyID, par);

        if (activityStarted && (engineEventListener != null)) {
            engineEventListener.engBookGetMessage(engNotifyID, par);
        }
    }

    @Override
    @NonNull
    public ICustomActionBar getCustomActionBar() {
        return this.customActionBar;
    }

    @Override
    public void setPendingPermissionHelper(@Nullable DynamicPermissionsHelper permissionsHelper) {
        presenter.setPendingPermissionHelper(permissionsHelper);
    }

    @Override
    public void openLibraryScreen() {
        sidebarToggle.screenTag = "Книги";
        screenManager.showLibrary();
    }

    @Override
    public void onShowOpenAlreadyImportedBookDialog(@NonNull BookInfo bookInfo) {
        // The dialog is stored so onStop dismisses it; Yes opens the already imported book and
        // Cancel just closes the dialog.
        dialog = new AlertDialog.Builder(this)
            .setMessage(getString(
                R.string.msg_book_already_added_from_other_location,
                bookInfo.getDescription()))
        .setPositiveButton(R.string.btnYes, (dialog, which) -> onBookAlreadyImportedConfirmed(bookInfo, dialog, which) )
        .setNegativeButton(R.string.btnCancel, null)
        .setCancelable(true)
        .show();
    }

    private void onBookAlreadyImportedConfirmed(BookInfo bookInfo, DialogInterface dialog, int which) {
        openBook(bookInfo);
    }

    @Override
    public void onFileOpenedFromChromeDownloadNotification() {
        // The chosen file comes back through onActivityResult under request code 6.
        presenter.chooseSingleFileFromDownloads(this, 6);
    }

    /**
     * Открыть книгу для чтения в нашей программе.
     */
    @Override
    public void openBook(BookInfo bookInfo) {
        // A null book is ignored.
        if (bookInfo != null) {
            openReaderForBook(bookInfo);
        }
    }

    /**
     * Метод-заглушка для обработчика открытия книги во встроенной читалке.
     */
    @Override
    @Deprecated
    public void onBookOpened() {
        // Replays a successful OPENBOOK engine notification through engBookGetMessage.
        engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID.OPENBOOK, EngBookMyType.TAL_NOTIFY_RESULT.OK);
    }

    /**
     * Отобразить ход загрузки книги.
     *
     * @param progress значение хода загрузки
     */
    @Override
    public void showLoadingProgress(int progress) {
        // Progress reported while the activity is stopped or while no loading fragment exists is
        // dropped.
        if (activityStarted && (screenManager.loadingFragment != null)) {
            screenManager.loadingFragment.setLoadingProgress(progress);
        }
    }

    @Override
    public void showPromo(Intent pdfIntent) {
        PdfReaderAppController pdfReaderAppController = new PdfReaderAppController(this);

        // The result arrives in onActivityResult under REQUEST_CODE_PDF_READER and goes to
        // presenter.onReturnFromPdfReader.
        pdfReaderAppController.showPdfReaderDialog(this, pdfIntent, REQUEST_CODE_PDF_READER);
    }

    @Override
    public void showImportLocalFilesRequest() {
        final DialogInterface.OnClickListener positiveButtonClickListener = (dialog, which) -> onLocalScanRequestAccepted(dialog, which);
        final DialogInterface.OnClickListener negativeButtonClickListener = (dialog, which) -> onLocalScanRequestDeclined(dialog, which);
        final DialogInterface.OnDismissListener dismissListener = dialog -> onImportDialogDismissed(dialog);

        // Dismissal by any button or by cancelling notifies the presenter through the dismiss
        // listener.
        dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.msg_request_scan_local_storage_for_books)
                .setCancelable(true)
                .setPositiveButton(R.string.btnYesPlease, positiveButtonClickListener)
                .setNegativeButton(R.string.btnCancel, negativeButtonClickListener)
                .setOnDismissListener(dismissListener)
                .show();
    }

    private void onLocalScanRequestAccepted(DialogInterface dialog, int which) {
        // The import runs, and the request time is saved, only when the registered engine listener
        // is a LibraryFragment; otherwise accepting does nothing.
        if (engineEventListener instanceof LibraryFragment) {
            ((LibraryFragment)engineEventListener).importFromDownloads();

            userSettings.saveLastLocalScanRequestShownTime();
        }
    }

    private void onLocalScanRequestDeclined(DialogInterface dialog, int which) {
        // Declining records the time, the same as an accepted import.
        userSettings.saveLastLocalScanRequestShownTime();
    }

    private void onImportDialogDismissed(DialogInterface dialog) {
        presenter.onImportFromDownloadsDialogDismissed();
    }

    /**
     * Запоминает тэг текущего экрана.
     *
     * @param screenTag Тэг имя текущего экрана.
     */
    @Override
    public void setCurrentScreenName(@NonNull String screenTag) {
        // Before initSidebarMenu has run, the tag is dropped.
        if (sidebarToggle != null) {
            sidebarToggle.screenTag = screenTag;
        }
    }

    @Override
    @NonNull
    public IBookOpenSupportingScreenManager getScreenManager() {
        return screenManager;
    }

    @Override
    @NonNull
    public IBookOpenSupportingPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void showSearchTextInputView() {
        if (searchPanelController != null) {
            searchPanelController.startSearchMode(this);
        }
    }

    @Override
    public void hideSearchTextInputView() {
        if (searchPanelController != null) {
            searchPanelController.cancelSearchMode(this);
        }
    }

    @Override
    public void requestReadExternalStoragePermissions(int requestCode, @NonNull String msgExplanation) {
        // Asks for READ_EXTERNAL_STORAGE with the given explanation; the answer returns through
        // onRequestPermissionsResult to the presenter.
        DynamicPermissionsHelper permissionsHelper = new DynamicPermissionsHelper(this, Manifest.permission.READ_EXTERNAL_STORAGE, msgExplanation);

        permissionsHelper.requestMissingPermissions(this, requestCode);
    }

    /**
     * Добавляет в качестве команды обратного вызова при нажатии на аппаратную кнопку "Назад".
     * @param backPressDelegate Команда обратного вызова.
     */
    @Override
    public void addBackPressDelegate(@Nullable IBackButtonPressDelegate backPressDelegate) {
        backPressDelegates.addBackPressDelegate(backPressDelegate);
    }

    /**
     * Удаляет команду обратного вызова (предварительно взведённую ранее с помощью
     * {@link #addBackPressDelegate(IBackButtonPressDelegatesHolder.IBackButtonPressDelegate)}).
     * при нажатии на аппаратную кнопку "Назад".
     * @param backPressDelegate Команда обратного вызова.
     */
    @Override
    public void removeBackPressDelegate(@Nullable IBackButtonPressDelegate backPressDelegate) {
        backPressDelegates.removeBackPressDelegate(backPressDelegate);
    }

    @Override
    public void setSidebarMenuEnabled(boolean isEnabled) {
        if (drawer != null) {
            // Disabling locks the drawer closed and hides the toggle indicator; enabling restores
            // both.
            drawer.setDrawerLockMode(
                isEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            );
        }

        if (sidebarToggle != null) {
            sidebarToggle.setDrawerIndicatorEnabled(isEnabled);
        }
    }

    /**
     * A drawer toggle that hides the keyboard of the registered fragment when the drawer opens,
     * logs "Меню" as the current screen on opening, and logs the stored screen tag again on
     * closing.
     */
    static final class SidebarDrawerToggle extends ActionBarDrawerToggle {
        private final Activity activity;

        private final StatisticsHelper statisticsHelper = new StatisticsHelper();

        /**
         * Written by the activity on navigation and restore; a null value stops onDrawerClosed
         * from logging.
         */
        String screenTag;

        @Nullable
        ISoftKeyboardSupportingFragment softKeyboardFragment;

        SidebarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
            super(activity, drawerLayout, toolbar, R.string.nav_bar_open, R.string.nav_bar_close);

            this.activity = activity;

        }

        @Override
        public final void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);

            if (softKeyboardFragment != null) {
                softKeyboardFragment.hideSoftKeyboard(activity);
            }

            statisticsHelper.logCurrentScreen("Меню");
        }

        @Override
        public final void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);

            if (screenTag != null) {
                // Unlike onDrawerOpened, a fresh StatisticsHelper is created for each close
                // instead of reusing the field.
                StatisticsHelper helper = new StatisticsHelper();
                helper.logCurrentScreen(screenTag);
            }
        }
    }

    // Stub implementation

    /**
     * Вызывается при создании активити, до уведомления презентера о создании.
     * @param savedInstanceState Bundle с состоянием View, сохранённым перед уничтожением.
     */
    protected void updatePresenterOnActivityCreated(@Nullable Bundle savedInstanceState) {

    }
}
