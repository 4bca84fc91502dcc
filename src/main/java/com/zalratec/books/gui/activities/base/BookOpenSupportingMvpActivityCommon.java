package com.zalratec.books.gui.activities.base;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.activities.ReaderActivity;
import com.zalratec.books.gui.views.ViewLocation;
import com.zalratec.books.mvp.presenters.IBookOpenSupportingPresenter;
import com.zalratec.books.mvp.views.IBookOpenSupportingView;
import com.zalratec.books.utils.DynamicPermissionsHelper;
import com.zalratec.books.utils.ViewUtils;

/**
 * A screen that opens books: the presenter opens the book in the engine behind the loading screen
 * and the opening-book animation, then this screen starts the reader (request code 114).
 */
public abstract class BookOpenSupportingMvpActivityCommon extends BaseMvpAppCompatActivity
        implements IBookOpenSupportingView, EngBookListener {
    /**
     * Request code of the reader screen; its result comes back to onActivityResult.
     */
    public static final int REQUEST_CODE_READER = 114;
    /**
     * Request code of the PDF reader app.
     */
    public static final int REQUEST_CODE_PDF_READER = 115;

    @NonNull
    public abstract IBookOpenSupportingPresenter getPresenter();

    @NonNull
    public abstract IBookOpenSupportingScreenManager getScreenManager();

    /**
     * The loading screen is put in place once the subclass has set its layout.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getScreenManager().initializeLoadingScreen();
    }

    /**
     * Opens the book (after the storage permission check); the reader screen follows once the
     * engine has opened it.
     */
    protected void openReaderForBook(@NonNull BookInfo bookInfo) {
        getPresenter().openBookWithPermissionCheck(bookInfo);
    }

    /**
     * Opens the book in the reader; the tag tells the statistics where it was opened from.
     */
    public void openReader(@NonNull BookInfo bookInfo, @NonNull String openBookFromStatsTag) {
        getPresenter().setOpenBookFromStatsTag(openBookFromStatsTag);
        openReaderForBook(bookInfo);
    }

    /**
     * Remembers the clicked cover and where it is on the screen, for the opening-book animation.
     */
    public void cacheClickedCoverImageLocation(@Nullable ImageView coverView) {
        if (coverView != null) {
            int[] coords = new int[]{0, 0};
            ViewUtils.getAbsoluteLocationOnScreen(this, coverView, coords);
            getPresenter().cacheClickedCoverImageParameters(coverView.getDrawable(),
                    new ViewLocation(coverView.getWidth(), coverView.getHeight(), coords[0], coords[1]));
        }
    }

    /**
     * Engine notifications go to the presenter.
     */
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID notifyId, EngBookMyType.TAL_NOTIFY_RESULT result) {
        getPresenter().processBookEngineEvent(notifyId, result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getPresenter().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void openReaderScreen(@NonNull String previousScreenTag) {
        Intent intent = new Intent(this, ReaderActivity.class);
        intent.putExtra(ReaderActivity.ARG_STRING_PREVIOUS_SCREEN_TAG, previousScreenTag);
        startActivityForResult(intent, REQUEST_CODE_READER);
    }

    @Override
    public void onBookOpened() {
        engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID.OPENBOOK, EngBookMyType.TAL_NOTIFY_RESULT.OK);
    }

    @Override
    public void openBookInPdfApp(BookInfo bookInfo) {
        getPresenter().openPdfReader(this, REQUEST_CODE_PDF_READER, bookInfo);
    }

    @Override
    public void setLoadingScreenVisibility(boolean isVisible, boolean shouldAnimate) {
        getScreenManager().setLoadingScreenVisibility(isVisible, shouldAnimate);
    }

    @Override
    public void showOpeningBookFragment(@NonNull BookInfo bookInfo, @Nullable ViewLocation coverLocation,
                                        @Nullable Drawable coverDrawable) {
        getScreenManager().showOpeningBookFragment(bookInfo, coverLocation, coverDrawable);
    }

    @Override
    public void hideOpeningBookFragment() {
        getScreenManager().closeOpeningBookFragment();
    }

    @Override
    public void showSendEngineErrorDialog(int errorCode, @Nullable String errorMessage, @NonNull String bookFilePath) {
        getPresenter().reportEngineError(this, errorCode, errorMessage, bookFilePath);
    }

    @Override
    public void requestReadExternalStoragePermissions(int requestCode, @NonNull String explanation) {
        new DynamicPermissionsHelper(this, Manifest.permission.READ_EXTERNAL_STORAGE, explanation)
                .requestMissingPermissions(this, requestCode);
    }

    @Override
    public void showMessage(@StringRes int messageResourceId, boolean isShortDuration) {
        Toast.makeText(this, messageResourceId, isShortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMessage(@NonNull String message, boolean isShortDuration) {
        Toast.makeText(this, message, isShortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
