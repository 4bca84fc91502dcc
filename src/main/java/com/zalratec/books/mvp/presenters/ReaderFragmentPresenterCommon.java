/*
 * Handles quotes for the reader fragment. It remembers the current text selection and the quote
 * found at that range, and turns user actions into QuoteInteractor calls to add, comment on or
 * delete quotes. onTextSelected must come before comment actions, because
 * onAddedUserCommentForQuote does nothing without a stored non-empty selection. Results come back
 * through ICompletionResultListener callbacks; storeQuote records an added quote as the selected
 * one and shows a message.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.db.Quote;
import com.zalratec.books.interactors.actions.QuoteInteractor;
import com.zalratec.books.mvp.views.IReaderFragmentView;
import com.zalratec.books.utils.StatisticsHelper;

import javax.inject.Inject;

@InjectViewState
public abstract class ReaderFragmentPresenterCommon extends MvpPresenter<IReaderFragmentView> {

    private static final String TAG = "ReaderFragmentPresenterCommon";

    @Inject
    Context context;

    @Inject
    BookManager bookManager;

    @Inject
    StatisticsHelper statisticsHelper;

    /**
     * Last selection passed to onTextSelected; null after cancelSelectionIfQuoteIsNotSelected
     * clears it.
     */
    @Nullable
    private TextSelection currentSelection;

    /**
     * The quote found at the selected range, or the one just added. When non-null, a new comment
     * updates it instead of creating a quote.
     */
    @Nullable
    private Quote selectedQuote;

    private final QuoteInteractor quoteInteractor;

    /**
     * Injection has to run before the interactor is built, because QuoteInteractor receives the
     * injected bookManager and statisticsHelper.
     */
    ReaderFragmentPresenterCommon() {
        App.getAppComponent().inject(this);

        quoteInteractor = new QuoteInteractor(bookManager, statisticsHelper);
    }

    @Nullable
    public Quote getSelectedQuote() {
        return selectedQuote;
    }

    public void onAddCommentForQuoteClicked() {
        getViewState().showAddCommentForQuoteDialog();
    }

    public void onAddedUserCommentForQuote(@Nullable String userComment,
                                           @NonNull ICompletionResultListener<Quote> callback) {

        Book currentBook = bookManager.getCurrentBook();

        // Without a selection, non-empty text or an open book, nothing happens and the callback is
        // never invoked.
        if (currentSelection != null && !currentSelection.text.isEmpty() && currentBook != null) {

            if (selectedQuote != null) {
                quoteInteractor.updateUserCommentForQuote(selectedQuote, currentBook,
                        userComment, callback);
            } else {
                // The interactor gets a start and a length, so a selection over 120..150 becomes
                // start 120, length 30.
                quoteInteractor.addNewQuoteForBook(currentBook, currentSelection.rangeStart,
                        currentSelection.rangeEnd - currentSelection.rangeStart,
                        currentSelection.text, userComment, quote -> {
                            storeQuote(quote, callback);
                        });
            }
        }
    }

    public void onQuoteDeleteClicked(@NonNull Quote quote,
                                     @Nullable ICompletionResultListener<Long> callback) {

        // For a quote carrying a user comment, this only shows a confirmation dialog, and deletion
        // waits for onConfirmedQuoteDeletion. A quote without a comment is deleted at once.
        if (quote.hasUserComment()) {
            getViewState().showDeleteQuoteConfirmationDialog();
        } else {
            onConfirmedQuoteDeletion(quote, callback);
        }
    }

    public void onConfirmedQuoteDeletion(@NonNull Quote quote,
                                         @Nullable ICompletionResultListener<Long> callback) {
        quoteInteractor.deleteQuote(quote, callback);
    }

    public void onAddQuoteClicked(@NonNull Book book, int startPos, int endPos, @NonNull String selection,
                                  @Nullable String userComment,
                                  @NonNull ICompletionResultListener<Quote> callback) {

        // The interactor's result goes through storeQuote, so the new quote also becomes
        // selectedQuote.
        quoteInteractor.addNewQuoteForBook(book, startPos, endPos, selection, userComment,
                quote -> {
                    storeQuote(quote, callback);
                });
    }

    private void storeQuote(@Nullable Quote quote,
                            @NonNull ICompletionResultListener<Quote> callback) {

        // A null quote shows no message, but it still clears selectedQuote and is passed on to the
        // callback.
        if (quote != null) {
            getViewState().showMessage(context.getString(R.string.msg_quote_saved), true);
        }

        selectedQuote = quote;
        callback.onComplete(quote);
    }

    public void onTextSelected(@NonNull String selection, @NonNull String surroundingText,
                               int startParagraphIndex, int startElementIndex,
                               int endParagraphIndex, int endElementIndex,
                               int rangeStart, int rangeEnd) {

        currentSelection = new TextSelection(selection, surroundingText,
                startParagraphIndex, startElementIndex,
                endParagraphIndex, endElementIndex,
                rangeStart, rangeEnd);

        // Length of the selection, for example 30 for 120..150; it is passed with rangeStart to
        // look up a quote at that range.
        int rangeLength = rangeEnd - rangeStart;

        Book currentBook = bookManager.getCurrentBook();
        // With no current book the lookup is skipped, and selectedQuote keeps its previous value.
        if (currentBook != null) {
            selectedQuote = currentBook.getQuoteLocatedAtExactPositionRange(rangeStart,
                    rangeLength);
        }
    }

    public void cancelSelectionIfQuoteIsNotSelected() {
        // Keeps the selection while a quote is selected, so a later comment can still use it.
        if (selectedQuote == null) {
            currentSelection = null;
        }
    }

    public void cancelQuoteSelection() {
        selectedQuote = null;
    }

    /**
     * Immutable record of one selection; the presenter reads only text, rangeStart and rangeEnd.
     */
    static final class TextSelection {
        @NonNull
        final String text;
        private final int startIndex;
        private final int startOffset;
        private final int endIndex;
        private final int endOffset;

        final int rangeStart;
        final int rangeEnd;

        @NonNull
        private final String surroundingText;

        /**
         * startIndex and startOffset receive onTextSelected's startParagraphIndex and
         * startElementIndex, and endIndex and endOffset receive the end pair.
         */
        private TextSelection(@NonNull String text, @NonNull String surroundingText,
                              int startIndex, int startOffset,
                              int endIndex, int endOffset, int rangeStart, int rangeEnd) {

            this.text = text;
            this.surroundingText = surroundingText;

            this.startIndex = startIndex;
            this.startOffset = startOffset;
            this.endIndex = endIndex;
            this.endOffset = endOffset;

            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }
    }
}
