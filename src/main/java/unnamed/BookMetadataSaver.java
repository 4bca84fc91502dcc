/*
 * Saves a book's read position, page end position, metadata version, bookmarks and quotes to local
 * storage in one update, stamped with the current time. Callers may set the public quotes and
 * bookmarks lists before calling save; the listener given to save is called once the update
 * finishes or fails.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.ICompletionEventListener;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.db.Bookmark;
import com.zalratec.books.data.db.LocalStorage;
import com.zalratec.books.data.db.Quote;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

public class BookMetadataSaver {
    private static final String TAG = "us";
    private final Context context;
    private final LocalStorage storage;
    private final BookInfo bookInfo;
    public List<Quote> quotes = null;
    public List<Bookmark> bookmarks = null;
    @Nullable
    private ICompletionEventListener listener;

    public BookMetadataSaver(@NonNull Context context, @NonNull LocalStorage storage, @NonNull BookInfo bookInfo) {
        this.context = context;
        this.storage = storage;
        this.bookInfo = bookInfo;
    }

    // The listener is told of completion whether saving succeeded or failed.
    @MainThread
    public final void save(@NonNull ICompletionEventListener listener) {
        this.listener = listener;
        // A null list is saved as an empty one; otherwise the caller's list object itself is
        // passed, not a copy.
        final List<Bookmark> bookmarksCopy = bookmarks == null ? new ArrayList<>() : bookmarks;
        final List<Quote> quotesCopy = quotes == null ? new ArrayList<>() : quotes;
        // No scheduler is given, so RxJava runs the callable on the calling thread during
        // subscribe, and the listener is called before save returns.
        Completable.fromCallable(() -> {
            storage.updateBookMetadata(context,
                    bookInfo.getId(),
                    bookInfo.getReadPosition(),
                    bookInfo.getLastReadPageEndPosition(),
                    System.currentTimeMillis(),
                    bookInfo.getMetadataVersion(),
                    bookmarksCopy,
                    quotesCopy);
            return null;
        }).subscribe(this::notifyComplete, this::onError);
    }

    private void onError(Throwable throwable){
        // The error itself is dropped; the listener only learns that saving ended.
        notifyComplete();
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onComplete();
        }
    }
}
