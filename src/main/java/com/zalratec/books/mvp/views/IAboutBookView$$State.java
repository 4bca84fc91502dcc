/*
 * Records calls from a presenter to the about-book views and forwards them, so a view that
 * attaches later can be brought up to date. Book details, cover image and cover-button visibility
 * use add-to-end-single, so only the newest of each is replayed. Navigation, clipboard and message
 * calls use one-execution and are dropped from the queue after they run. Each method builds a
 * command holding its arguments and lets mViewCommands.beforeApply file it under that strategy. If
 * a view is attached, it calls the same method on each one and then calls afterApply; with none
 * attached, it returns early.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookInfoWithUserData;

/**
 * IAboutBookView declares no methods itself, so all the methods implemented here come from
 * IAboutBookViewCommon or its parents.
 */
public class IAboutBookView$$State extends MvpViewState<com.zalratec.books.mvp.views.IAboutBookView> implements com.zalratec.books.mvp.views.IAboutBookView {
    @Override
    public void setBookDetails(String bookTitle, String bookAuthors, String bookFilePath, String bookFileSize, Integer percentsRead, int bookmarksCount, int quotesCount) {
        SetBookDetailsCommand setBookDetailsCommand = new SetBookDetailsCommand(bookTitle, bookAuthors, bookFilePath, bookFileSize, percentsRead, bookmarksCount, quotesCount);
        // Replaces the previous details command, so a view that attaches after two calls receives
        // only the second set of details.
        mViewCommands.beforeApply(setBookDetailsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookView view : mViews) {
            view.setBookDetails(bookTitle, bookAuthors, bookFilePath, bookFileSize, percentsRead, bookmarksCount, quotesCount);
        }

        mViewCommands.afterApply(setBookDetailsCommand);
    }

    @Override
    public void setBookCoverImageFromFile(String coverPageImagePath) {
        SetBookCoverImageFromFileCommand setBookCoverImageFromFileCommand = new SetBookCoverImageFromFileCommand(coverPageImagePath);
        // Each cover source has its own command class, and add-to-end-single replaces only an
        // older command of the same kind. After a file cover and then a resource-id cover, both
        // stay queued and replay in that order, so the later one ends up shown.
        mViewCommands.beforeApply(setBookCoverImageFromFileCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookView view : mViews) {
            view.setBookCoverImageFromFile(coverPageImagePath);
        }

        mViewCommands.afterApply(setBookCoverImageFromFileCommand);
    }

    /**
     * The argument is named coverPageImagePath here but becomes the command's imageUrl field; the
     * value is passed through unchanged.
     */
    @Override
    public void setBookCoverImageFromUrl(String coverPageImagePath) {
        SetBookCoverImageFromUrlCommand setBookCoverImageFromUrlCommand = new SetBookCoverImageFromUrlCommand(coverPageImagePath);
        mViewCommands.beforeApply(setBookCoverImageFromUrlCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookView view : mViews) {
            view.setBookCoverImageFromUrl(coverPageImagePath);
        }

        mViewCommands.afterApply(setBookCoverImageFromUrlCommand);
    }

    @Override
    public void setBookCoverImageByResourceId(int drawableId) {
        SetBookCoverImageByResourceIdCommand setBookCoverImageByResourceIdCommand = new SetBookCoverImageByResourceIdCommand(drawableId);
        // drawableId is an Android resource id passed through untouched; this call does not check
        // it.
        mViewCommands.beforeApply(setBookCoverImageByResourceIdCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookView view : mViews) {
            view.setBookCoverImageByResourceId(drawableId);
        }

        mViewCommands.afterApply(setBookCoverImageByResourceIdCommand);
    }

    @Override
    public void setOpenFullscreenCoverButtonVisibility(boolean isVisible) {
        SetOpenFullscreenCoverButtonVisibilityCommand setOpenFullscreenCoverButtonVisibilityCommand = new SetOpenFullscreenCoverButtonVisibilityCommand(isVisible);
        // The button's visibility is state, so only the latest value is kept for replay.
        mViewCommands.beforeApply(setOpenFullscreenCoverButtonVisibilityCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookView view : mViews) {
            view.setOpenFullscreenCoverButtonVisibility(isVisible);
        }

        mViewCommands.afterApply(setOpenFullscreenCoverButtonVisibilityCommand);
    }

    @Override
    public void copyTextToClipboard(String text) {
        CopyTextToClipboardCommand copyTextToClipboardCommand = new CopyTextToClipboardCommand(text);
        // One-shot: made while detached, the copy happens when a view attaches, and afterApply
        // then removes it so a later re-attach does not copy again.
        mViewCommands.beforeApply(copyTextToClipboardCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookView view : mViews) {
            view.copyTextToClipboard(text);
        }

        mViewCommands.afterApply(copyTextToClipboardCommand);
    }

    @Override
    public void openEditBookInfoScreen(BookInfo book) {
        OpenEditBookInfoScreenCommand openEditBookInfoScreenCommand = new OpenEditBookInfoScreenCommand(book);
        // Carries a BookInfo, while openBook below carries a BookInfoWithUserData; the two
        // navigation calls take different book types.
        mViewCommands.beforeApply(openEditBookInfoScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookView view : mViews) {
            view.openEditBookInfoScreen(book);
        }

        mViewCommands.afterApply(openEditBookInfoScreenCommand);
    }

    @Override
    public void showUserMessage(String message) {
        ShowUserMessageCommand showUserMessageCommand = new ShowUserMessageCommand(message);
        // The message text is stored in the command's text field and shown once, either now or on
        // the next attach.
        mViewCommands.beforeApply(showUserMessageCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookView view : mViews) {
            view.showUserMessage(message);
        }

        mViewCommands.afterApply(showUserMessageCommand);
    }

    @Override
    public void closeScreen() {
        CloseScreenCommand closeScreenCommand = new CloseScreenCommand();
        mViewCommands.beforeApply(closeScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookView view : mViews) {
            view.closeScreen();
        }

        mViewCommands.afterApply(closeScreenCommand);
    }

    @Override
    public void openBook(BookInfoWithUserData book, String fromScreenStatsTag) {
        OpenBookCommand openBookCommand = new OpenBookCommand(book, fromScreenStatsTag);
        // Opening a book is one-shot, so a recreated view does not open the same book again after
        // it already ran.
        mViewCommands.beforeApply(openBookCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookView view : mViews) {
            view.openBook(book, fromScreenStatsTag);
        }

        mViewCommands.afterApply(openBookCommand);
    }

    @Override
    public void openFullscreenImageForPath(String coverPageImagePath, int backgroundColor) {
        OpenFullscreenImageForPathCommand openFullscreenImageForPathCommand = new OpenFullscreenImageForPathCommand(coverPageImagePath, backgroundColor);
        // backgroundColor is an int colour value passed straight to the view alongside the image
        // path.
        mViewCommands.beforeApply(openFullscreenImageForPathCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookView view : mViews) {
            view.openFullscreenImageForPath(coverPageImagePath, backgroundColor);
        }

        mViewCommands.afterApply(openFullscreenImageForPathCommand);
    }

    /**
     * Replays the fullscreen-image call with the same path and colour on one view.
     */
    public class OpenFullscreenImageForPathCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookView> {
        public final String coverPageImagePath;
        public final int backgroundColor;

        OpenFullscreenImageForPathCommand(String coverPageImagePath, int backgroundColor) {
            super("openFullscreenImageForPath", OneExecutionStateStrategy.class);

            this.coverPageImagePath = coverPageImagePath;
            this.backgroundColor = backgroundColor;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookView view) {
            view.openFullscreenImageForPath(coverPageImagePath, backgroundColor);
        }
    }

    public class OpenBookCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookView> {
        public final BookInfoWithUserData book;
        public final String fromScreenStatsTag;

        OpenBookCommand(BookInfoWithUserData book, String fromScreenStatsTag) {
            // The strategy here must stay one-execution; add-to-end-single would keep the command
            // and reopen the book on every re-attach.
            super("openBook", OneExecutionStateStrategy.class);

            this.book = book;
            this.fromScreenStatsTag = fromScreenStatsTag;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookView view) {
            view.openBook(book, fromScreenStatsTag);
        }
    }

    public class CloseScreenCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookView> {
        CloseScreenCommand() {
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookView view) {
            view.closeScreen();
        }
    }

    /**
     * Holds the message for showUserMessage under the field name text.
     */
    public class ShowUserMessageCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookView> {
        public final String text;

        ShowUserMessageCommand(String text) {
            super("showUserMessage", OneExecutionStateStrategy.class);

            this.text = text;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookView view) {
            view.showUserMessage(text);
        }
    }

    public class OpenEditBookInfoScreenCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookView> {
        public final BookInfo bookInfo;

        OpenEditBookInfoScreenCommand(BookInfo bookInfo) {
            super("openEditBookInfoScreen", OneExecutionStateStrategy.class);

            this.bookInfo = bookInfo;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookView view) {
            view.openEditBookInfoScreen(bookInfo);
        }
    }

    public class CopyTextToClipboardCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookView> {
        public final String text;

        CopyTextToClipboardCommand(String text) {
            super("copyTextToClipboard", OneExecutionStateStrategy.class);

            this.text = text;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookView view) {
            view.copyTextToClipboard(text);
        }
    }

    public class SetOpenFullscreenCoverButtonVisibilityCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookView> {
        public final boolean isVisible;

        SetOpenFullscreenCoverButtonVisibilityCommand(boolean isVisible) {
            // The only non-cover add-to-end-single command besides the book details.
            super("setOpenFullscreenCoverButtonVisibility", AddToEndSingleStrategy.class);

            this.isVisible = isVisible;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookView view) {
            view.setOpenFullscreenCoverButtonVisibility(isVisible);
        }
    }

    public class SetBookCoverImageByResourceIdCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookView> {
        public final int drawableId;

        SetBookCoverImageByResourceIdCommand(int drawableId) {
            super("setBookCoverImageByResourceId", AddToEndSingleStrategy.class);

            this.drawableId = drawableId;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookView view) {
            view.setBookCoverImageByResourceId(drawableId);
        }
    }

    public class SetBookCoverImageFromUrlCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookView> {
        public final String imageUrl;

        SetBookCoverImageFromUrlCommand(String imageUrl) {
            super("setBookCoverImageFromUrl", AddToEndSingleStrategy.class);

            this.imageUrl = imageUrl;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookView view) {
            view.setBookCoverImageFromUrl(imageUrl);
        }
    }

    public class SetBookCoverImageFromFileCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookView> {
        public final String filePath;

        SetBookCoverImageFromFileCommand(String filePath) {
            super("setBookCoverImageFromFile", AddToEndSingleStrategy.class);

            this.filePath = filePath;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookView view) {
            view.setBookCoverImageFromFile(filePath);
        }
    }

    /**
     * Holds all seven detail values, so replay restores the whole details block in one call rather
     * than field by field.
     */
    public class SetBookDetailsCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookView> {
        public final String title;
        public final String authors;
        public final String bookFilePath;
        public final String fileSizeText;
        public final Integer readProgressInPercent;
        public final int bookmarksCount;
        public final int quotesCount;

        SetBookDetailsCommand(String title, String authors, String bookFilePath, String fileSizeText, Integer readProgressInPercent, int bookmarksCount, int quotesCount) {
            super("setBookDetails", AddToEndSingleStrategy.class);

            this.title = title;
            this.authors = authors;
            this.bookFilePath = bookFilePath;
            this.fileSizeText = fileSizeText;
            this.readProgressInPercent = readProgressInPercent;
            this.bookmarksCount = bookmarksCount;
            this.quotesCount = quotesCount;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookView view) {
            view.setBookDetails(title, authors, bookFilePath, fileSizeText, readProgressInPercent, bookmarksCount, quotesCount);
        }
    }
}
