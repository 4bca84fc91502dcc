/*
 * Writes a book's id, title, authors, cover, maximum read position and file-info flag to local
 * storage on a background thread, then reports success or failure to a listener on the main
 * thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.db.LocalStorage;

public class BookInfoSaveTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ur";
    private final Context context;
    private final LocalStorage storage;
    private final BookInfo bookInfo;
    private ICompletionResultListener<Boolean> listener;

    public BookInfoSaveTask(Context context, @NonNull LocalStorage storage, @NonNull BookInfo bookInfo, @NonNull ICompletionResultListener<Boolean> listener) {
        this.context = context;
        this.storage = storage;
        this.bookInfo = bookInfo;
        this.listener = listener;
    }

    @Override
    @NonNull
    protected Boolean doInBackground(Void... voids) {
        return saveBookInfo();
    }

    @Override
    protected void onPostExecute(@NonNull Boolean result) {
        listener.onComplete(result);
        // Dropped after the single callback so the finished task keeps no reference to it.
        listener = null;
    }

    @NonNull
    private Boolean saveBookInfo() {
        boolean result = false;
        try {
            // Any exception from the storage update is swallowed and reported as false, so the
            // listener cannot tell why saving failed.
            storage.updateBookInfo(this.context,
                    bookInfo.getId(),
                    bookInfo.getTitle(),
                    bookInfo.getAuthors(),
                    bookInfo.getCoverPage(),
                    bookInfo.getMaxReadPosition(),
                    true,
                    bookInfo.useBookInfoFromFile);
            result = true;
        } catch (Exception ignored) {
        }
        return result;
    }
}
