/*
 * Shows the most recently read book as a block with a cover, title, authors, a read-progress bar
 * and a shade overlay, all inflated from one layout during construction. setBook drives
 * everything. It fills the texts, decodes a cover bitmap from the book's cover file or from a
 * bundled default drawable, and shows it. It then passes that bitmap to the subclass hook, which
 * derives a background bitmap keyed by a cache id. Both bitmaps are held only through weak
 * references. onDetachedFromWindow recycles whichever ones are still reachable and clears the
 * cover and background, so after reattaching, the cover appears only once setBook runs again.
 */
package com.zalratec.books.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class LastReadBookBlockCommon extends ConstraintLayout {
    private static final String TAG = LastReadBookBlockCommon.class.getSimpleName();
    protected static final double COVER_PART_KOEF = 0.2;

    @Nullable
    private BookInfo book;
    protected ImageView imgBookCover;
    private TextView titleView;
    private TextView authorsView;
    private ProgressBar progressBar;
    private View progressLayout;
    private View shadeView;
    /**
     * Weak references to the decoded cover and to the derived background. They let
     * onDetachedFromWindow recycle the bitmaps without this view keeping them alive, and a
     * reference whose bitmap was already collected is skipped.
     */
    protected WeakReference<Bitmap> coverRef;
    protected WeakReference<Bitmap> coverPartRef;

    public LastReadBookBlockCommon(Context context) {
        this(context, null);
    }

    public LastReadBookBlockCommon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LastReadBookBlockCommon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from the three-argument constructor, which every constructor chain reaches. The view
     * lookups need the layout to be inflated into this view first. The maximum of 100 matches the
     * percent values passed to setProgress.
     */
    protected void init() {
        inflate(getContext(), R.layout.layout_last_read_book_block, this);

        imgBookCover = (ImageView) findViewById(R.id.imgBookCover);
        titleView = (TextView) findViewById(R.id.tvTitle);
        authorsView = (TextView) findViewById(R.id.tvAuthors);
        progressBar = (ProgressBar) findViewById(R.id.prgReadProgress);
        progressLayout = findViewById(R.id.layoutReadProgress);
        shadeView = findViewById(R.id.viewShade);
        if (App.isDebug()) {
            findViewById(R.id.imgLastReadBookPanelTopDecoration).setVisibility(VISIBLE);
        }

        setBackgroundColor(Color.TRANSPARENT);
        progressBar.setMax(100);
    }

    /**
     * Subclasses turn the decoded cover into a background bitmap. cacheTag comes from
     * getCoverImageCacheId, and a null return is kept as an empty weak reference.
     */
    @Nullable
    protected abstract Bitmap applyTransformationToCoverImageAsBackground(@NonNull Bitmap srcImage, @NonNull final String cacheTag);

    /**
     * Prefers the cover file's path as the key and falls back to one of two fixed ids only without
     * a file. For example, a null file with isForPdf true gives "cover_page_default_pdf".
     */
    @NonNull
    protected String getCoverImageCacheId(@Nullable File coverImageFile, boolean isForPdf) {
        String cacheId;
        if (isForPdf) {
            cacheId = "cover_page_default_pdf";
        } else {
            cacheId = "cover_page_default";
        }
        if (coverImageFile != null)
            cacheId = coverImageFile.toString();
        return cacheId;
    }

    public void setBook(@Nullable BookInfo book) {
        new StringBuilder("book ").append(book == null ? null : book.toString());
        this.book = book;

        updateBookTitleAndAuthors(book);

        if (book != null) {
            boolean isForPdf = book.isForPdfApp();
            Bitmap coverImage = null;
            int defaultCoverImageId;
            if (isForPdf) {
                defaultCoverImageId = R.drawable.cover_page_default_pdf;
            } else {
                defaultCoverImageId = R.drawable.cover_page_default;
            }
            final File coverImageFile = book.getCoverPage();
            // A cover file that is missing on disk or fails to decode leaves coverImage null,
            // which takes the fallback below: the default drawable with no background. A book with
            // no cover file at all gets the default drawable decoded as a bitmap and a transformed
            // background.
            if (coverImageFile != null) {
                if (coverImageFile.exists()) {
                    coverImage = BitmapFactory.decodeFile(coverImageFile.getPath());
                }
            } else {
                coverImage = BitmapFactory.decodeResource(getResources(), defaultCoverImageId);
            }
            if (coverImage != null) {
                coverRef = new WeakReference<>(coverImage);
                imgBookCover.setImageBitmap(coverImage);
                // Runs only for a decoded bitmap, so the cache id is either the file path or the
                // default id of a book without a cover file.
                Bitmap coverPartForBackground = applyTransformationToCoverImageAsBackground(coverImage, getCoverImageCacheId(coverImageFile, isForPdf));
                coverPartRef = new WeakReference<>(coverPartForBackground);
            } else {
                imgBookCover.setImageResource(defaultCoverImageId);
                ViewCompat.setBackground(this, null);
            }
            // A null progress hides the progress row instead of showing zero.
            setProgress(book.getReadProgressInPercent());
            shadeView.setVisibility(VISIBLE);
        } else {
            // Resource id 0 clears the image, and hiding the progress row and shade keeps the
            // empty block free of the previous book's state.
            imgBookCover.setImageResource(0);
            progressBar.setProgress(0);
            ViewCompat.setBackground(this, null);
            progressLayout.setVisibility(GONE);
            shadeView.setVisibility(GONE);
        }
    }

    /**
     * A null book sets both texts to empty strings. setBook calls this first, so the texts change
     * even when the cover step falls back.
     */
    public void updateBookTitleAndAuthors(@Nullable BookInfo book) {
        String title = book != null ? book.getTitle() : "";
        String authors = book != null ? book.getAuthorsInfo() : "";

        titleView.setText(title);
        authorsView.setText(authors);
    }

    public void setProgress(@Nullable Integer progressInPercent) {
        if (progressInPercent == null) {
            progressLayout.setVisibility(GONE);
        } else {
            progressBar.setProgress(progressInPercent);
            progressLayout.setVisibility(VISIBLE);
        }
    }

    @Nullable
    public BookInfo getBook() {
        return book;
    }

    public boolean hasBookDetails() {
        return book != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clearing the background and image afterwards keeps the views from drawing a bitmap that
        // has just been recycled.
        if (coverRef != null && coverRef.get() != null) {
            coverRef.get().recycle();
            coverRef = null;
        }
        if (coverPartRef != null && coverPartRef.get() != null) {
            coverPartRef.get().recycle();
            coverPartRef = null;
        }
        ViewCompat.setBackground(this, null);
        imgBookCover.setImageResource(0);
    }
}
