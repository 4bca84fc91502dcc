package com.zalratec.books;

import com.zalratec.books.di.BookItemMatcherModule;
import com.zalratec.books.di.ShelvesComponent;
import com.zalratec.books.di.ShelvesFetcherModule;

/**
 * The application (android:name in the manifest).
 */
public class App extends AppCommon {
    /**
     * The list of shelves the catalog shows ("best shelves").
     */
    private static final String SHELVES_LIST_KEY = "best";

    /**
     * Each call makes a shelves component with a fresh fetcher and matcher over the app's graph.
     */
    public static ShelvesComponent getShelvesComponent() {
        return getAppComponent().shelvesComponent(new ShelvesFetcherModule(SHELVES_LIST_KEY),
                new BookItemMatcherModule());
    }
}
