/*
 * Loads details, bookmarks and quotes for one book on a background thread and reports the outcome
 * to a listener on the main thread. doInBackground uses only the first book passed to execute. It
 * refreshes parsed details first, and it reloads bookmarks and quotes from storage only if that
 * step returns true without throwing. onPostExecute then refreshes quote text markers, passes the
 * result and any caught exception to the listener, and drops the listener.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.obrovex.engbook.forpublic.AlBookProperties;
import com.zalratec.books.data.ICompletionResultExcListener;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookDetailsCollector;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.IBookInfoStorage;
import com.zalratec.books.data.db.Bookmark;
import com.zalratec.books.data.db.Quote;

import java.util.List;

public class BookDetailsLoadTask extends AsyncTask<Book, Void, Boolean> {
    private static final String TAG = "uq";
    private final Context context;
    private final BookDetailsCollector collector;
    private final IBookInfoStorage storage;
    private ICompletionResultExcListener<Boolean> listener;
    private Exception error;
    private Book book;

    public BookDetailsLoadTask(Context context,
                               @NonNull IBookInfoStorage storage,
                               @NonNull BookDetailsCollector collector,
                               @NonNull ICompletionResultExcListener<Boolean> listener) {
        this.context = context;
        this.storage = storage;
        this.listener = listener;
        this.collector = collector;
    }

    @Override
    @NonNull
    protected Boolean doInBackground(Book... books) {
        boolean result = true;
        // With no book, or a null first book, nothing is loaded and the task still reports true
        // with no error.
        if (books.length > 0 && books[0] != null) {
            book = books[0];
            try {
                result = loadBookDetails(book);
            } catch (Exception e) {
                result = false;
                error = e;
            }
            if (result) {
                loadBookmarks(book);
                loadQuotes(book);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(@NonNull Boolean result) {
        if (book != null) {
            // Runs whenever a book was given, including after a failed load.
            book.refreshQuotesTextMarkers();
        }
        listener.onComplete(result, error);
        // Cleared so the finished task no longer holds the listener.
        listener = null;
    }

    // For an opened book, fills in missing authors, cover or read position from the parsed properties.
    private boolean loadBookDetails(Book book) {
        boolean result = true;
        new StringBuilder("updateParsedBookDetails: book = ").append(book.getBookInfo().toString());
        // A book that is not opened is left untouched and counts as success.
        if (book.isOpened()) {
            BookInfo bookInfo = book.getBookInfo();
            result = book.refreshParsedInfo();
            // The collector is asked to fill in details when authors are null or empty, the cover
            // is null or the maximum read position is 0, and only if the book has properties.
            if (bookInfo.getAuthors() == null || bookInfo.getAuthors().size() == 0
                    || bookInfo.getCoverPage() == null || bookInfo.getMaxReadPosition() == 0) {
                AlBookProperties properties = book.getBookProperties();
                if (properties != null) {
                    collector.updateBookDetails(this.context, bookInfo, properties);
                }
            }
        }
        return result;
    }

    private void loadBookmarks(Book book) {
        // Cleared first, so a null storage or a null list leaves the book with no bookmarks rather
        // than stale ones; loadQuotes does the same for quotes.
        book.bookmarks.clear();
        if (storage != null) {
            List<Bookmark> list = storage.loadBookmarks(book.bookInfo.getId());
            if (list != null) {
                book.bookmarks.addAll(list);
            }
        }
    }

    private void loadQuotes(Book book) {
        book.quotes.clear();
        if (storage != null) {
            List<Quote> list = storage.loadQuotes(book.bookInfo.getId());
            if (list != null) {
                book.quotes.addAll(list);
            }
        }
    }
}
