/*
 * Base presenter for screens that open books. It turns view actions into calls on a
 * BookOpenInteractor and, as that interactor's callback, turns its results back into view commands
 * through getViewState(). The interactor is built on the first attachView by the injected factory,
 * with this presenter as the callback, and is kept across later attaches; almost every other
 * method calls into it. Engine errors go through the injected BookEngineErrorMailer, which shows a
 * dialog and sends a report when the dialog yields a file. Storage permission requests use request
 * code 2, and only that code's result is passed back to the interactor.
 */
package com.zalratec.books.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;

import com.arellomobile.mvp.MvpPresenter;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.R;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.gui.misc.BookEngineErrorMailer;
import com.zalratec.books.gui.views.ViewLocation;
import com.zalratec.books.interactors.actions.BookOpenInteractor;
import com.zalratec.books.interactors.actions.BookOpenInteractorCommon;
import com.zalratec.books.interactors.actions.BookOpenInteractorFactory;
import com.zalratec.books.interactors.actions.IBookAccessibilityChecker;
import com.zalratec.books.mvp.views.IBookOpenSupportingView;
import com.zalratec.books.utils.DynamicPermissionsHelper;

import java.io.File;
import java.util.Arrays;

import javax.inject.Inject;

/**
 * Subclasses supply the concrete View type and may override onBookOpenedSuccessfully to check a
 * book before the interactor sees it.
 */
public abstract class BookOpenPresenterCommon<View extends IBookOpenSupportingView> extends MvpPresenter<View>
        implements BookOpenInteractorCommon.IBookOpenInteractorCallback,
        IBookOpenSupportingPresenter {
    private static final String LOG_TAG = "BookOpenPresenterCommon";

    @Inject
    BookEngineErrorMailer engineErrorMailer;
    @Inject
    Context context;
    @Inject
    BookManager bookManager;
    @Inject
    BookOpenInteractorFactory bookOpenInteractorFactory;
    @Inject
    protected IBookAccessibilityChecker bookAccessibilityChecker;

    /**
     * Null until the first attachView; shared by the forwarding methods below and by subclasses in
     * this package.
     */
    BookOpenInteractor bookOpenInteractor;

    @Override
    public void attachView(View view) {
        super.attachView(view);

        // The null check keeps a single interactor across detach and reattach, so any state it
        // holds survives a recreated view.
        if (bookOpenInteractor == null) {
            bookOpenInteractor = bookOpenInteractorFactory.createForCallback(this);
        }
    }

    @Override
    public void openBookWithPermissionCheck(@NonNull BookInfo bookInfo) {
        bookOpenInteractor.openBookWithPermissionCheck(bookInfo, bookAccessibilityChecker);
    }

    /**
     * Package-private hook that subclasses can override to vet the book before it reaches the
     * interactor, as BookOpenPresenter does.
     */
    void onBookOpenedSuccessfully(@NonNull Context context, @NonNull Book book) {
        bookOpenInteractor.onBookOpenedSuccessfully(context, book);
    }

    @Override
    @CallSuper
    public void onReturnFromReader(boolean isCardScanPdf) {
        bookOpenInteractor.onReturnFromReader(isCardScanPdf);
    }

    /**
     * Does nothing here; a subclass can override it to act once the opened book's data has been
     * saved.
     */
    @Override
    public void onOpenedBookDataSavedToDB(@NonNull Book book) {
    }

    @Override
    public void onReturnFromPdfReader(@NonNull Context context, int requestCode, @Nullable Intent intent) {
        bookOpenInteractor.onReturnFromPdfReader(context, requestCode, intent);
    }

    @Override
    public void openPdfReader(@NonNull FragmentActivity activity, int requestCode, BookInfo bookInfo) {
        bookOpenInteractor.openPdfReader(activity, requestCode, bookInfo);
    }

    @Override
    public void cacheClickedCoverImageParameters(@Nullable Drawable drawable, @Nullable ViewLocation viewLocation) {
        bookOpenInteractor.cacheClickedCoverImageParameters(drawable, viewLocation);
    }

    @Override
    public void setOpenBookFromStatsTag(@NonNull String tag) {
        bookOpenInteractor.setOpenBookFromStatsTag(tag);
    }

    @Override
    public void processBookEngineEvent(EngBookMyType.TAL_NOTIFY_ID type, EngBookMyType.TAL_NOTIFY_RESULT result) {
        bookOpenInteractor.processBookEngineEvent(type, result);
    }

    @Override
    public void reportEngineError(@NonNull final Activity activity, int craftyBookEngineError, @Nullable String exceptionText,
                                  @NonNull final String engineStatusInfo) {
        // The mailer shows its dialog first; the lambda runs later with the report file the dialog
        // produced, which may be null.
        engineErrorMailer.showDialog(activity, craftyBookEngineError, engineStatusInfo,
                (@Nullable File bugReportFile) -> sendEngineErrorReport(activity, craftyBookEngineError, exceptionText, bugReportFile));
    }

    private void sendEngineErrorReport(Activity activity, int craftyBookEngineError, String exceptionText,
                                       @Nullable File bugReportFile) {
        // A null file means no report was produced, so nothing is sent.
        if (bugReportFile != null) {
            engineErrorMailer.sendDatas(activity, craftyBookEngineError, exceptionText, bugReportFile);
        }
    }

    @CallSuper
    void openBook2(@NonNull BookInfo bookInfo) {
        bookOpenInteractor.openBook(bookInfo);
    }

    @Override
    public void showMessage(@StringRes int messageResourceId, boolean isLong) {
        getViewState().showMessage(messageResourceId, isLong);
    }

    @Override
    public void showMessage(@NonNull String text, boolean isLong) {
        getViewState().showMessage(text, isLong);
    }

    @Override
    public void setLoadingScreenVisibility(boolean isVisible, boolean shouldExtinguishLights) {
        getViewState().setLoadingScreenVisibility(isVisible, shouldExtinguishLights);
    }

    @Override
    public void onLoadBookPropertiesException(@NonNull BookInfo bookInfo, @NonNull Throwable exception) {
        // Reports the failure with the fixed code 200 and the book's file path. The exception's
        // stack frames are joined by Arrays.toString into a single bracketed, comma-separated
        // string.
        getViewState().showSendEngineErrorDialog(200,
                Arrays.toString(exception.getStackTrace()), bookInfo.getFilePath());
    }

    @Override
    public void hideOpeningBookFragment() {
        getViewState().hideOpeningBookFragment();
    }

    @Override
    public void openBookInPdfApp(@NonNull BookInfo bookToOpen) {
        getViewState().openBookInPdfApp(bookToOpen);
    }

    @Override
    public void onBookOpened() {
        getViewState().onBookOpened();
    }

    @Override
    public void openReaderScreen(@NonNull String loadingTag) {
        getViewState().openReaderScreen(loadingTag);
    }

    @Override
    public void showOpeningBookFragment(@NonNull BookInfo bookInfo, @Nullable ViewLocation clickedCoverImageLocation,
                                        @Nullable Drawable fluidBackgroundDrawable) {
        getViewState().showOpeningBookFragment(bookInfo, clickedCoverImageLocation, fluidBackgroundDrawable);
    }

    @Override
    public void requestReadExternalStoragePermissionsToOpenBook() {
        // Request code 2 must match the case in onRequestPermissionsResult, or the answer is
        // ignored.
        getViewState().requestReadExternalStoragePermissions(2, context.getString(R.string.msg_request_read_sd_explanation_open_book));
    }

    @Override
    @CallSuper
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes pass through unhandled, so subclasses that call super can handle
        // their own codes.
        switch (requestCode) {
            case 2:
                // The interactor receives one flag, true only when the parser finds every
                // requested permission granted.
                boolean allPermissionsGranted = new DynamicPermissionsHelper.PermissionRequestResultParser().areAllPermissionsGranted(permissions, grantResults);
                bookOpenInteractor.onRequestPermissionsResult(allPermissionsGranted);
                break;
        }
    }
}
