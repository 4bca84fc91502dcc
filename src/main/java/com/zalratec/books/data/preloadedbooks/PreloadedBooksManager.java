/*
 * Installs the books bundled in the app's assets: it copies them into internal storage, adds them
 * to the library, parses their details and finally applies title updates. Progress is kept in
 * Prefs under "preloaded_books_copied" (a flag that the copy is done) and "books_to_be_registered"
 * (paths not yet added), so an interrupted run resumes where it stopped instead of starting again.
 * Books added but not yet parsed are tracked only in memory, in pendingBookIds. The whole pipeline
 * runs inside one AsyncTask started by deployPreloadedBooksAsync, and the completion listener
 * fires only when no parse is left pending.
 */
package com.zalratec.books.data.preloadedbooks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.zalratec.books.R;
import com.zalratec.books.data.ICompletionEventListener;
import com.zalratec.books.data.book.BookDetailsCollector;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManagerCommon;
import com.zalratec.books.utils.Prefs;
import com.zalratec.books.utils.files.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AssetFileExtractor;

/**
 * Менеджер, который управляет процессом развертывания идущего в поставке apk перечня книг.
 */

public class PreloadedBooksManager {

    private static final String logTag = PreloadedBooksManager.class.getSimpleName();

    private final BookManagerCommon bookManager;
    private final Prefs prefs;
    /**
     * Ids of books added to the library whose details have not been parsed yet. The list is shared
     * by the task and onPostExecute, and it lives as long as this manager, so entries left over
     * from one run are retried by the next task started on the same instance.
     */
    private final ArrayList<Long> pendingBookIds = new ArrayList<>();
    private final String storageRoot;

    public PreloadedBooksManager(@NonNull BookManagerCommon bookManager, @NonNull Prefs prefs, @NonNull String storageRoot) {
        this.prefs = prefs;
        this.bookManager = bookManager;
        this.storageRoot = storageRoot;
    }

    /**
     * Происходило ли развертывание идущих в поставке книг
     */
    public boolean arePreloadedBooksDeployed() {
        // Deployment counts as done only when both conditions hold: the copy flag equals 1, and
        // the pending-registration list is missing or empty. A copy that finished while some
        // registrations are still pending returns false.
        boolean isCopied = prefs.getIntValue("preloaded_books_copied", 0) == 1;
        if (isCopied) {
            List<String> booksToBeRegistered = prefs.getStringListValue("books_to_be_registered");
            return booksToBeRegistered == null || booksToBeRegistered.size() == 0;
        }

        return false;
    }

    /**
     * Развернуть в память телефона идущие в поставке книги
     * @param context - экземпляр {@link Context}
     * @param completionListener - обработчик завершения процесса развертывания
     * @param innerCopy - сбросить признак выполненного копирования, чтобы скопировать файлы заново
     */
    @UiThread
    public void deployPreloadedBooksAsync(@NonNull Context context,
                                          @NonNull ICompletionEventListener completionListener,
                                          boolean innerCopy) {
        // Clearing the flag makes the task extract the assets again and replace the stored
        // registration list with the freshly copied paths.
        if (innerCopy) {
            prefs.clearValue("preloaded_books_copied");
        }

        new PreloadedBooksDeployTask(context, completionListener).execute();
    }

    /**
     * The check compares path prefixes against filesDir/books. That is the same "books" folder
     * name the task passes to AssetFileExtractor as its target.
     */
    public boolean isBookFromAssets(@NonNull Context context, @NonNull BookInfo bookInfo) {
        File booksPath = new File(context.getFilesDir(), "books");
        return bookInfo.getFilePath().startsWith(booksPath.getPath());
    }

    /** Задача по копированию и развертыванию препакованных книг (которые в поставке)
     */
    final class PreloadedBooksDeployTask extends AsyncTask {

        private final String assetsBookFileExtension;
        private final String assetsBooksFolder;
        private final String assetsGuideFolder;
        private final Context context;
        @NonNull
        private final ICompletionEventListener listener;

        /**
         * Resource strings are read here, on the thread that creates the task, before the
         * background work starts.
         */
        PreloadedBooksDeployTask(@NonNull Context context, @NonNull ICompletionEventListener completionListener) {
            assetsBookFileExtension = context.getString(R.string.assets_book_file_extension);
            assetsBooksFolder = context.getString(R.string.preloaded_books_assets_folder);
            assetsGuideFolder = context.getString(R.string.preloaded_guide_assets_folder);
            this.context = context;
            listener = completionListener;
        }

        @Override
        protected final Object doInBackground(Object[] voids) {

            FileUtils fileUtils = new FileUtils();

            // копировать файлы
            boolean isCopied = prefs.getIntValue("preloaded_books_copied", 0) == 1;
            // On extraction, guides are copied first and books second, and the guide paths are
            // appended after the book paths. Saving the flag together with the list means the next
            // run skips copying and only finishes registration.
            if (!isCopied) {
                new AssetFileExtractor();
                List<String> allPreloadedBooks = new ArrayList<>();
                List<String> deployedGuides = AssetFileExtractor
                        .extractAssetFiles(context, fileUtils, assetsGuideFolder, "books", assetsBookFileExtension);
                List<String> deployedBooks = AssetFileExtractor
                        .extractAssetFiles(context, fileUtils, assetsBooksFolder, "books", assetsBookFileExtension);
                if (!deployedGuides.isEmpty()) {
                    deployedBooks.addAll(deployedGuides);
                }

                allPreloadedBooks.addAll(deployedBooks);

                new StringBuilder("Copied files: ").append(allPreloadedBooks.toString());

                prefs.setIntValue("preloaded_books_copied", 1);
                prefs.setStringListValue("books_to_be_registered", allPreloadedBooks);
            }

            // добавить в базу
            List<String> booksToBeRegistered = prefs.getStringListValue("books_to_be_registered");
            new StringBuilder("Files to be added to DB: ").append(booksToBeRegistered);

            // The loop walks a copy because the stored list is changed during the loop. Removing
            // from the list being iterated would throw ConcurrentModificationException.
            if (booksToBeRegistered != null && booksToBeRegistered.size() > 0) {
                ArrayList<String> tempBookPaths = new ArrayList<String>(booksToBeRegistered);
                for (String bookPath : tempBookPaths) {
                    BookInfo bookInfo = bookManager.addFileToLibrary(context, bookPath);
                    if (bookInfo != null) {
                        // The shortened list is saved after each success, so a crash part way
                        // through leaves only the unregistered paths. A path whose
                        // addFileToLibrary call returned null stays in the list and is tried again
                        // on the next run.
                        booksToBeRegistered.remove(bookPath);
                        prefs.setStringListValue("books_to_be_registered", booksToBeRegistered);

                        pendingBookIds.add(bookInfo.getId());
                    }
                }
            }

            // обновить детали
            if (pendingBookIds.size() > 0) {
                // The loop again walks a copy, so entries can be removed from pendingBookIds while
                // iterating. A book that getBookById cannot find stays pending, and that stops the
                // listener from firing in onPostExecute.
                ArrayList<Long> tempBookIds = new ArrayList<>(pendingBookIds);
                for (Long bookId : tempBookIds) {
                    BookInfo bookInfo = bookManager.getBookById(context, bookId);
                    if (bookInfo != null) {
                        BookDetailsCollector bookDetailsCollector = new BookDetailsCollector(bookManager.getLocalStorage(), storageRoot);
                        bookDetailsCollector.updateUnparsedBookDetails(context, bookManager.getBookEngine(), bookInfo, true);

                        // Because bookId is a Long, this call resolves to remove(Object) and
                        // deletes the matching value, not the element at an index.
                        pendingBookIds.remove(bookId);
                    }
                }
            }

            // The title update runs on every execution, whether or not anything was copied or
            // registered, and its boolean result is ignored.
            PreloadedBookAutoUpdateManagerCommon preloadedBookAutoUpdateManager =
                    new PreloadedBookAutoUpdateManager();
            preloadedBookAutoUpdateManager.updateBookDetails(
                    context,
                    bookManager::updateTitleForPreloadedBook);

            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // When some details are still pending, the listener is never called for this run.
            if (pendingBookIds.size() == 0) {
                listener.onComplete();
            }
        }
    }
}
