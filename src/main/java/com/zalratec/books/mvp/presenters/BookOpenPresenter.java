/*
 * Adds a contents check on top of BookOpenPresenterCommon's open-book flow. When a book that has a
 * server id opens, it counts as valid unless it has both no parsed title and no chapters. A valid
 * book goes on to the common handler, which passes it to the interactor. An invalid one is
 * reported through StatisticsHelper with its file format, then either reopened through openBook2
 * or handed to the common handler anyway, depending on retryCount. The subscription calls forward
 * to the interactor that attachView creates, so attachView must run before them.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.mvp.views.IBookOpenSupportingView;
import com.zalratec.books.utils.StatisticsHelper;

abstract class BookOpenPresenter<View extends IBookOpenSupportingView> extends BookOpenPresenterCommon<View> {
    private static final String LOG_TAG2 = "BookOpenPresenter";

    /**
     * Decides between reopening and going on to the reader for an invalid book; it is set back to
     * 0 once the reader path is taken.
     */
    int retryCount = 0;
    private boolean bookValid = false;

    @Override
    protected void onBookOpenedSuccessfully(@NonNull Context context, @NonNull Book book) {
        BookInfo bookInfo = book.getBookInfo();
        boolean bookContentsExists = true;
        // Books without a server id skip the check and keep bookContentsExists true.
        if (bookInfo.hasServerId()) {
            String parsedTitle = book.parseBookTitle();
            int chaptersCount = book.getChapters().size();

            // Both signals must be missing at once: a book with a title but 0 chapters, or with
            // chapters but no title, still passes.
            if ((parsedTitle == null) && (chaptersCount <= 0)) {
                bookContentsExists = false;
            }

            if (!bookContentsExists) {
                String ext = book.getBookInfo().getFileFormat();
                String additionalDescription = "(parsedTitle == null) && (chaptersCount == 0); ext = " + ext;
                StatisticsHelper statisticsHelper = new StatisticsHelper();
                String errorText = statisticsHelper.getDescriptionForErrorReport(book.getBookInfo(), additionalDescription);
                statisticsHelper.logError("Некорректно расшифрованная книга", errorText);
            }
        }

        bookValid = bookContentsExists;
        if (bookValid) {
            super.onBookOpenedSuccessfully(context, book);
        } else {
            if (retryCount < 0) {
                new StringBuilder("Retrying to open book: ").append(book.getBookInfo());
                retryCount++;

                // Closes this Book before openBook2 starts a new open of the same BookInfo through
                // the interactor.
                book.close();
                openBook2(book.getBookInfo());
            } else {
                new StringBuilder("Retry count exceed; opening reader for ").append(book.getBookInfo());
                // Reset so the next invalid book starts its own count from zero.
                retryCount = 0;

                super.onBookOpenedSuccessfully(context, book);
            }
        }
    }


    @Override
    public void setShouldWaitForSubscriptionCheckResult(boolean shouldWait) {
        // Relies on the bookOpenInteractor built in the parent's attachView.
        bookOpenInteractor.setShouldWaitForSubscriptionCheckResult(shouldWait);
    }

    @Override
    public void onGotSubscriptionResult(boolean isSubscribed) {
        bookOpenInteractor.onGotSubscriptionResult(isSubscribed);
    }
}
