package com.zalratec.books.interactors.actions;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookInfoWithUserData;
import com.zalratec.books.data.book.BookManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Класс-интерактор для загрузки данных книг в фоновом потоке.
 */
public class BookDataLoaderInteractor {
    private static final String TAG = "BookDataLoaderInteractor";
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final Context context;
    private final BookManager bookManager;

    /**
     * Конструктор класс-интерактора.
     *
     * @param context         Контекст приложения.
     * @param bookManager     Менеджер книг.
     */
    public BookDataLoaderInteractor(@NonNull Context context, @NonNull BookManager bookManager) {
        this.context = context;
        this.bookManager = bookManager;
    }

    /**
     * Получает книгу по ее {@code bookId} в фоновом потоке, уведомляя слушателя
     * {@code onCompleteListener} по выполнении операции в главном потоке. Если книги с таким
     * идентификатором нет в базе, в {@code onCompleteListener} передается {@code null}.
     */
    @MainThread
    public void getBookInfoWithUserDataById(long bookId, @NonNull ICompletionResultListener<BookInfoWithUserData> onCompleteListener) {
        // subscribeOn moves the whole upstream to the io scheduler, so both the lookup and
        // attachUserData run off the main thread. Only the listener call comes back to the main
        // thread.
        Disposable disposable = Single.fromCallable(() -> loadBookInfo(bookId))
                .map(this::attachUserData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onCompleteListener::onComplete, (throwable) -> notifyError(onCompleteListener, throwable));
        // Kept so that dispose() can cancel loads still in flight. A cancelled load never calls
        // the listener.
        disposables.add(disposable);
    }

    /**
     * Every failure reaches the listener as null, whether it is a missing book or an exception
     * from loading user data. The throwable itself is not passed on.
     */
    private static void notifyError(ICompletionResultListener onCompleteListener, Throwable throwable) throws Exception {
        onCompleteListener.onComplete(null);
    }

    /**
     * Once the composite is disposed, RxJava disposes anything added to it later straight away.
     * Loads started after this call therefore never deliver.
     */
    public void dispose() {
        disposables.dispose();
    }

    /**
     * Добавляет к информации о книге пользовательские данные.
     *
     * @param bookInfo   Информация о книге.
     *
     * @return Информация о книге с пользовательскими данными.
     */
    @NonNull
    private BookInfoWithUserData attachUserData(@NonNull BookInfo bookInfo) {
        BookInfoWithUserData result = new BookInfoWithUserData(bookInfo);

        bookManager.loadUserDataForBook(result);

        return result;
    }

    /**
     * Checks the cache first, then storage through the context. It throws rather than returning
     * null because fromCallable cannot emit null, so a missing book goes down the error path
     * instead.
     */
    private BookInfo loadBookInfo(long bookId) throws Exception {
        BookInfo bookInfo = bookManager.getCachedBookById(bookId);
        if (bookInfo == null) {
            bookInfo = bookManager.getBookById(context, bookId);
        }

        if (bookInfo == null) {
            throw new NullPointerException("No book found in storage with id " + bookId);
        }

        return bookInfo;
    }
}
