/*
 * Carries out adding, re-commenting and deleting quotes by handing each request to BookManager
 * with a lambda callback. When BookManager reports back, the matching private handler first logs
 * the action through StatisticsHelper and only then passes the result to the caller's optional
 * listener, so statistics are recorded even when no listener is given. Deletion works on
 * BookManager's current book rather than on a book passed in.
 */
package com.zalratec.books.interactors.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.db.Quote;
import com.zalratec.books.utils.StatisticsHelper;

/**
 * Interactor providing biz logic for adding, editing and deleting quotes
 */
public class QuoteInteractor {

    @SuppressWarnings("unused")
    private static final String TAG = "QuoteInteractor";

    private final BookManager bookManager;
    private final StatisticsHelper statisticsHelper;

    public QuoteInteractor(@NonNull BookManager bookManager,
                           @NonNull StatisticsHelper statisticsHelper) {
        this.bookManager = bookManager;
        this.statisticsHelper = statisticsHelper;
    }

    /**
     * BookInfo is read now, before the asynchronous add, and the callback logs against that
     * captured value.
     */
    public void addNewQuoteForBook(@NonNull Book book, int selectionStart, int selectionEnd,
                                   @NonNull String selectedText, @Nullable String userComment,
                                   @Nullable ICompletionResultListener<Quote> createdQuoteCallback) {
        BookInfo bookInfo = book.getBookInfo();
        bookManager.addQuote(book, selectionStart, selectionEnd, selectedText, userComment,
                createdQuote -> onQuoteAdded(userComment, bookInfo, createdQuoteCallback, createdQuote));
    }

    /**
     * The user comment is logged even when quote is null, but the save event needs a quote for its
     * selected text; the listener receives whatever came back, null included.
     */
    private void onQuoteAdded(String userComment, BookInfo bookInfo,
                              @Nullable ICompletionResultListener<Quote> createdQuoteCallback, Quote quote) {
        statisticsHelper.logUserCommentForQuote(userComment, bookInfo);

        if (quote != null) {
            statisticsHelper.logQuoteAction("Сохранение цитаты", bookInfo, quote.getSelectedText());
        }
        if (createdQuoteCallback != null) {
            createdQuoteCallback.onComplete(quote);
        }
    }

    public void updateUserCommentForQuote(@NonNull Quote quote, @NonNull Book book,
                                          @Nullable String newUserComment,
                                          @Nullable ICompletionResultListener<Quote> createdQuoteCallback) {
        // Null-safe change test: null to null is no change, null to "note" is a change, and "note"
        // to null is a change because equals(null) is false. With no change nothing is stored or
        // logged and the listener is never called.
        boolean userCommentChanged = quote.getUserComment() == null
                ? newUserComment != null
                : !quote.getUserComment().equals(newUserComment);
        if (userCommentChanged)
            bookManager.updateUserCommentForQuote(book, quote, newUserComment,
                    updatedQuote -> onQuoteCommentUpdated(newUserComment, book, createdQuoteCallback, updatedQuote));
    }

    private void onQuoteCommentUpdated(@Nullable String newUserComment, Book book,
                                       @Nullable ICompletionResultListener<Quote> createdQuoteCallback, Quote updatedQuote) {
        statisticsHelper.logUserCommentForQuote(newUserComment, book.getBookInfo());
        if (createdQuoteCallback != null)
            createdQuoteCallback.onComplete(updatedQuote);
    }

    public void deleteQuote(@NonNull Quote quote, @Nullable ICompletionResultListener<Long> completionListener) {
        // With no current book the delete is skipped and completionListener never fires.
        Book currentBook = bookManager.getCurrentBook();
        if (currentBook != null) {
            bookManager.removeQuote(currentBook, quote.getId(),
                    quoteId -> onQuoteDeleted(currentBook, completionListener, quoteId));
        }
    }

    private void onQuoteDeleted(Book currentBook, @Nullable ICompletionResultListener<Long> completionListener, Long quoteId) {
        // Deletion logs no quote text, only the book.
        statisticsHelper.logQuoteAction("Удаление цитаты", currentBook.getBookInfo(), null);
        if (completionListener != null)
            completionListener.onComplete(quoteId);
    }
}
