/*
 * Builds the app-wide objects once in onCreate and publishes the dependency graph through a static
 * field that App and other callers read. Logging and statistics are configured first. Then
 * preferences, settings, local storage and the book manager are created in dependency order, asset
 * fonts are added to the engine options, the reading profile is applied and the opened-books
 * history is made over the book manager. The component is built last from these instances, so
 * getAppComponent returns null until onCreate has run.
 */
package com.zalratec.books;

import android.app.Application;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.melnerel.statisticslib.Statistics;
import com.yandex.metrica.YandexMetrica;
import com.zalratec.books.data.AssetsFontsManager;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.FileDecryptFactory;
import com.zalratec.books.data.book.OpenedBookByUserHistory;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.data.book.ReaderEngineManager;
import com.zalratec.books.data.db.LocalStorage;
import com.zalratec.books.data.db.OrmLiteHelperHolder;
import com.zalratec.books.di.AppComponent;
import com.zalratec.books.di.AppContextModule;
import com.zalratec.books.di.BookManagerModule;
import com.zalratec.books.di.DaggerAppComponent;
import com.zalratec.books.di.FunnelStatisticsCollectorModule;
import com.zalratec.books.di.LocalStorageModule;
import com.zalratec.books.di.OpenedBookByUserHistoryModule;
import com.zalratec.books.di.ProfileManagerModule;
import com.zalratec.books.di.StatisticsHelperModule;
import com.zalratec.books.di.UserSettingsModule;
import com.zalratec.books.utils.Log;
import com.zalratec.books.utils.Prefs;
import com.zalratec.books.utils.StatisticsHelper;

/**
 * Creates the app-wide objects (settings, database, book manager, history of opened books,
 * statistics) and the dependency graph that hands them to the presenters.
 */
public class AppCommon extends Application {
    private static final String PREFS_FILE_NAME = "books_prefs";

    /**
     * The debug switch: on in debug builds until cancelDebugMode() turns it off.
     */
    private static volatile boolean debugMode = BuildConfig.isInDebugMode;

    /**
     * Set only at the end of onCreate, so static callers such as App.getShelvesComponent need
     * onCreate to have run first.
     */
    private static AppComponent appComponent;

    protected Prefs prefs;
    private UserSettings userSettings;
    private BookManager bookManager;
    private OpenedBookHistory openedBooksHistory;

    public static boolean isDebug() {
        return debugMode;
    }

    public static void cancelDebugMode() {
        debugMode = false;
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both log switches take the debug flag as read at this point; a later cancelDebugMode
        // leaves them as they are.
        Log.setEnabled(isDebug());
        Statistics.getInstance().setLogToLogcatEnabled(isDebug());
        YandexMetrica.activate(getApplicationContext(), BuildConfig.YANDEX_METRICA_API_KEY);
        Statistics.getInstance().init(BuildConfig.FLURRY_API_KEY, BuildConfig.GOOGLE_ANALYTICS_TRACKING_ID,
                getApplicationContext());

        // This one preferences file is shared by the settings, the book manager, the history and
        // two of the modules below.
        prefs = new Prefs(this, PREFS_FILE_NAME);
        userSettings = new UserSettings(this, prefs);
        LocalStorage localStorage = new LocalStorage(this, new OrmLiteHelperHolder());
        // The handler is bound to the main looper, so whatever the book manager posts to it runs
        // on the main thread.
        bookManager = new BookManager(this, prefs, localStorage, new Handler(getMainLooper()));
        bookManager.setFileDecryptFactory(new FileDecryptFactory());
        ReaderEngineManager readerEngineManager = bookManager.getReaderEngineManager();
        // Fonts go into the engine options before the reading profile is applied below.
        new AssetsFontsManager().addFontsFromAssets(getResources().getStringArray(R.array.font_file_names),
                getString(R.string.assets_font_file_extension), readerEngineManager.engineOptions);
        userSettings.initReadingProfile(this, readerEngineManager);
        // The history checks stored ids against the book manager, so it has to be created after
        // the book manager.
        openedBooksHistory = new OpenedBookByUserHistory(this, prefs, bookManager);

        // The modules are given the instances created above, so the graph works with the same
        // settings, storage, history and book manager this class holds.
        appComponent = DaggerAppComponent.builder()
                .appContextModule(new AppContextModule(this))
                .bookManagerModule(new BookManagerModule(bookManager))
                .userSettingsModule(new UserSettingsModule(userSettings))
                .statisticsHelperModule(new StatisticsHelperModule(new StatisticsHelper()))
                .funnelStatisticsCollectorModule(new FunnelStatisticsCollectorModule(prefs, Statistics.getInstance()))
                .openedBookByUserHistoryModule(new OpenedBookByUserHistoryModule(openedBooksHistory))
                .localStorageModule(new LocalStorageModule(localStorage))
                .profileManagerModule(new ProfileManagerModule(prefs))
                .build();
    }

    /**
     * Set in onCreate; this getter and the two below return null if called before it has run.
     */
    @NonNull
    public BookManager getBookManager() {
        return bookManager;
    }

    @NonNull
    public UserSettings getUserSettings() {
        return userSettings;
    }

    @NonNull
    public OpenedBookHistory getOpenedBooksHistory() {
        return openedBooksHistory;
    }
}
