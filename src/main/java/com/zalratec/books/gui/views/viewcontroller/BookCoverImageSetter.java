/*
 * Loads a book's cover into one ImageView with Picasso, choosing the source in a fixed order: the
 * cover page object, then a non-empty cover image path, then a bundled default drawable picked by
 * whether the book is for the PDF app. A string naming the chosen source is stored as the view's
 * tag, so a repeat call for the same source sends no new request.
 */
package com.zalratec.books.gui.views.viewcontroller;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

@MainThread
public class BookCoverImageSetter {
    /**
     * May be null, in which case setCoverFromBook does nothing.
     */
    private final ImageView imageView;

    public BookCoverImageSetter(final ImageView imageView) {
        this.imageView = imageView;
    }

    public void setCoverFromBook(@NonNull BookInfo book) {
        if (imageView != null) {
            final Context context = imageView.getContext();
            if (context != null) {
                String tag;
                RequestCreator requestCreator;
                if (book.getCoverPage() != null) {
                    requestCreator = Picasso.with(context).load(book.getCoverPage());
                    tag = book.getCoverPage().getPath();
                } else if (!TextUtils.isEmpty(book.getCoverPageImagePath())) {
                    requestCreator = Picasso.with(context).load(book.getCoverPageImagePath());
                    tag = book.getCoverPageImagePath();
                } else {
                    boolean forPdf = book.isForPdfApp();
                    requestCreator = Picasso.with(context).load(forPdf ? R.drawable.cover_page_default_pdf :
                            R.drawable.cover_page_default);
                    if (forPdf) {
                        tag = "R.drawable.cover_page_default_pdf";
                    } else {
                        tag = "R.drawable.cover_page_default";
                    }
                }

                // Loads only when the view has no tag, a non-String tag, or a different tag;
                // calling twice with the same path sends one request, while a view rebound to
                // another book reloads.
                Object oldImageUrll = imageView.getTag();
                boolean load = (oldImageUrll == null || !(oldImageUrll instanceof String) || !((String)oldImageUrll).equals(tag));
                if (load) {
                    // The error drawable is set when the cover page object exists or the path is
                    // null; a non-null empty path that falls through to the default drawable gets
                    // no error drawable.
                    boolean netSource = (book.getCoverPage() != null || book.getCoverPageImagePath() == null);
                    if (netSource) {
                        requestCreator.error(R.drawable.ic_engine_err);
                    }
                    requestCreator.into(imageView);
                    // The tag is set after the request is queued, so the next call compares
                    // against this source.
                    imageView.setTag(tag);
                }
            }
        }
    }
}
