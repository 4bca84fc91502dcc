/*
 * Drives the book details screen. initViewForBookId stores the id and asks
 * BookDataLoaderInteractor for the book with its user data; the result is cached in
 * bookInfoWithUserData and shown as details plus a cover, or the screen closes when the result is
 * null. Click handlers read that cached record and do nothing until it has loaded. Opening the
 * book arms reloadOnResume, so the next onViewResumed clears BookManager's list cache and loads
 * again, and saved edits patch the cached title and authors.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.R;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookInfoWithUserData;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.interactors.actions.BookDataLoaderInteractor;
import com.zalratec.books.mvp.views.IAboutBookView;

import java.util.Locale;

import javax.annotation.Nonnegative;
import javax.inject.Inject;

@InjectViewState
public abstract class AboutBookPresenterCommon extends MvpPresenter<IAboutBookView> {

    @Inject
    Context context;

    @Inject
    BookManager bookManager;

    @Inject
    UserSettings userSettings;

    @Inject
    BookDataLoaderInteractor bookDataLoaderInteractor;

    /**
     * -1 means no book yet; onViewResumed will not reload while the id is negative.
     */
    private long bookId = -1;
    @Nullable
    private BookInfoWithUserData bookInfoWithUserData;
    /**
     * Armed by onOpenBookClicked and consumed by the first onViewResumed after it.
     */
    private boolean reloadOnResume = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        bookDataLoaderInteractor.dispose();
    }

    public void initViewForBookId(long bookId) {
        this.bookId = bookId;
        loadBookInfo(this.bookId);
    }

    public void onViewResumed() {
        if (reloadOnResume && bookId >= 0) {
            // Cleared before reloading so later resumes do nothing until the book is opened again.
            reloadOnResume = false;
            bookManager.clearBookListCache();
            loadBookInfo(bookId);
        }
    }

    private void loadBookInfo(long bookId) {
        bookDataLoaderInteractor.getBookInfoWithUserDataById(bookId,
                this::onBookInfoLoaded
        );
    }

    private void onBookInfoLoaded(BookInfoWithUserData bookInfoWithUserData) {
        this.bookInfoWithUserData = bookInfoWithUserData;
        BookInfoWithUserData bookInfo = this.bookInfoWithUserData;
        // A null result closes the screen instead of showing empty details.
        if (bookInfo != null) {
            fillBookDetailsViewsForBook(bookInfo);
        } else {
            getViewState().closeScreen();
        }
    }

    @CallSuper
    protected void fillBookDetailsViewsForBook(@NonNull BookInfoWithUserData bookInfo) {
        showBookDetails(bookInfo);

        if (bookInfo.getCoverPage() != null) {
            getViewState().setBookCoverImageFromFile(bookInfo.getCoverPageImagePath());
            getViewState().setOpenFullscreenCoverButtonVisibility(true);
        } else if (bookInfo.getCoverPageUrl() != null) {
            getViewState().setBookCoverImageFromUrl(bookInfo.getCoverPageUrl());
            getViewState().setOpenFullscreenCoverButtonVisibility(true);
        } else {
            getViewState().setBookCoverImageByResourceId(
                    bookInfo.isForPdfApp()
                            ? R.drawable.cover_page_default_pdf
                            : R.drawable.cover_page_default
            );
            getViewState().setOpenFullscreenCoverButtonVisibility(false);
        }
    }

    private void showBookDetails(@NonNull BookInfoWithUserData bookInfoWithUserData) {
        // Size is shown in kilobytes via FileSizeFormatter; read progress and the bookmark and
        // quote counts go to the view unchanged.
        String fileSize = formatBookFileSize(bookInfoWithUserData);
        getViewState().setBookDetails(bookInfoWithUserData.getTitle(), bookInfoWithUserData.getAuthorsInfo(),
                bookInfoWithUserData.getFilePath(), fileSize,
                bookInfoWithUserData.getReadProgressInPercent(),
                bookInfoWithUserData.getBookmarksCount(), bookInfoWithUserData.getQuotesCount());
    }

    @NonNull
    private static String formatBookFileSize(@NonNull BookInfo bookInfo) {
        return FileSizeFormatter.formatSize(bookInfo.getFileSize());
    }

    public void onBookFilePathClicked() {
        // Before the first load finishes there is no path to copy, so the click is ignored.
        if (bookInfoWithUserData != null) {
            getViewState().copyTextToClipboard(bookInfoWithUserData.getFilePath());
            getViewState().showUserMessage(context.getString(R.string.msg_file_path_copied_to_clipboard));
        }
    }

    public void onCloseScreenClicked() {
        getViewState().closeScreen();
    }

    public void onOpenBookClicked() {
        if (bookInfoWithUserData != null) {
            getViewState().openBook(bookInfoWithUserData, "О книге");
            // Set after opening so that coming back to this screen reloads the book's details.
            reloadOnResume = true;
        }
    }

    /**
     * A server book keeps the details the server gave it (see
     * LibraryPresenter.shouldBlockBookDetailsManualChange).
     */
    public void onEditBookInfoClicked() {
        if (bookInfoWithUserData != null && !bookInfoWithUserData.hasServerId()) {
            getViewState().openEditBookInfoScreen(bookInfoWithUserData);
        }
    }

    /**
     * The save runs asynchronously; its outcome arrives in onBookInfoSaved.
     */
    public void onBookInfoUpdated(@NonNull BookInfo bookInfo) {
        bookManager.updateBookInfoAsync(context, bookInfo,
                updateResult -> onBookInfoSaved(bookInfo, updateResult));
    }

    public void onOpenCoverFullscreenClicked() {
        BookInfoWithUserData bookInfo = bookInfoWithUserData;
        if (bookInfo != null && bookInfo.getCoverPageImagePath() != null) {
            // The background colour for the image viewer comes from user settings.
            int bgColorRes = userSettings.loadImageViewerBackgroundColor();
            getViewState().openFullscreenImageForPath(bookInfoWithUserData.getCoverPageImagePath(), bgColorRes);
        }
    }

    private void onBookInfoSaved(BookInfo newBookInfo, Boolean updateResult) {
        // A null result counts as failure via Boolean.TRUE.equals. Only title and authors are
        // copied into the cached record, so other fields of newBookInfo are not reflected on
        // screen here.
        if (bookInfoWithUserData != null && Boolean.TRUE.equals(updateResult)) {
            bookInfoWithUserData.setTitle(newBookInfo.getTitle());
            bookInfoWithUserData.setAuthors(newBookInfo.getAuthors());
            showBookDetails(bookInfoWithUserData);
        }

        // The list cache is cleared whether or not the save succeeded.
        bookManager.clearBookListCache();
    }


    /**
     * Helper class to format file size to display in UI
     */
    final static class FileSizeFormatter {

        private FileSizeFormatter() {
        }

        /**
         * Kilobytes with one decimal digit. For example, 1536 bytes gives "1.5". Zero
         * bytes gives "0" with no decimal part. Locale.US keeps the separator a dot.
         */
        @NonNull
        static String formatSize(@Nonnegative long fileSizeInBytes) {
            // The integer quotient is used only when the size is not positive, so 0 gives "0".
            // Otherwise the double quotient is rounded to one place: 1000 bytes is 0.977 and
            // prints "1.0".
            long kbytes = fileSizeInBytes / 1024L;
            String sizeString = String.valueOf(kbytes);
            if (fileSizeInBytes > 0) {
                sizeString = String.format(Locale.US, "%1.1f", fileSizeInBytes / 1024.0);
            }

            return sizeString;
        }
    }
}
