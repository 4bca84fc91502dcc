/*
 * Builds the background for a last-read book block from its cover. It uses the top fifth of the
 * cover, or falls back to a white background when that strip would be empty.
 */
package com.zalratec.books.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.zalratec.books.utils.ImageBlurringUtils;

public class LastReadBookBlock extends LastReadBookBlockCommon {
    public LastReadBookBlock(Context context) {
        super(context);
    }

    public LastReadBookBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LastReadBookBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Bitmap applyTransformationToCoverImageAsBackground(
            @NonNull Bitmap coverImage,
            @NonNull String bookKey
    ) {
        // Rounded 20% of the height: a 500 px cover gives 100 rows, while a cover under 3 px high
        // gives 0 and takes the white branch.
        int blurHeight = (int) Math.round(coverImage.getHeight() * 0.20);

        Bitmap blurredImage;

        // The strip is cut from a mutable copy rather than from the caller's cover bitmap.
        Bitmap coverImageCopy = coverImage.copy(coverImage.getConfig(), true);

        if (coverImageCopy.getWidth() > 0 && blurHeight > 0) {
            Bitmap blurredCoverPart = Bitmap.createBitmap(
                    coverImageCopy,
                    0, 0,
                    coverImageCopy.getWidth(), blurHeight
            );

            blurredImage = blurredCoverPart;

            float blurRadius = 25f;

            ImageBlurringUtils imageBlurringUtils = new ImageBlurringUtils(getContext());

            // The strip, radius 25 and book key go to ImageBlurringUtils together with this view;
            // the method itself returns the unblurred strip.
            imageBlurringUtils.setBlurredImageAsync(getContext(), this,
                    blurredCoverPart, blurRadius, bookKey);
        } else {
            blurredImage = null;

            setBackgroundColor(0xFFFFFFFF);
        }

        return blurredImage;
    }
}
