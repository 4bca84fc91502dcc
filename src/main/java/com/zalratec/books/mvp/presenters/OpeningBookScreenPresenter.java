/*
 * Drives the screen shown while a book opens. From a cover's start rectangle, it tells the view
 * where to draw the cover and how to zoom it until it fills the view, then schedules a loading
 * indicator. initView reads the geometry stored by setInitialParams; if none is stored, the sizes
 * stay 0 and the fitted path is taken. initView picks one of three layouts: a stretched cover when
 * the view has no size yet, a cover already scaled and centred by showFittedCover, or the cover at
 * its start rectangle plus a scale animation whose pivot makes the zoomed cover end up centred.
 * computeCoverScale supplies the fill scale to both of the last two paths.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.mvp.views.IOpeningBookScreenMVPView;

import javax.inject.Inject;

@InjectViewState
public class OpeningBookScreenPresenter extends MvpPresenter<IOpeningBookScreenMVPView> {

    private static final String TAG = "OpeningBookScreenPresenter";

    @Inject
    Context context;

    @Inject
    UserSettings userSettings;

    @Nullable
    private Drawable coverDrawable;

    @Nullable
    private String coverTitle;

    private int coverX;

    private int coverY;

    private int coverWidth;

    private int coverHeight;

    /**
     * Lets only the first initView call delay the loading indicator; every later call shows it at
     * once.
     */
    private boolean loadingIndicatorShown = false;

    /**
     * Fills context and userSettings at construction, before any method can read them.
     */
    public OpeningBookScreenPresenter() {
        App.getAppComponent().inject(this);
    }

    /**
     * A width or height of 0 means no start size, which makes initView fall back to the fitted
     * cover.
     */
    public void setInitialParams(@Nullable Drawable coverDrawable,
                                 @Nullable String coverTitle,
                                 int x,
                                 int y,
                                 int width,
                                 int height) {

        this.coverDrawable = coverDrawable;
        this.coverTitle = coverTitle;

        coverX = x;
        coverY = y;
        coverWidth = width;
        coverHeight = height;
    }

    public void initView(boolean fitCover, int viewWidth, int viewHeight) {
        boolean animationStarted = false;

        // A view without a positive size cannot be fitted, so the cover is stretched instead and
        // no animation starts.
        if (viewWidth > 0 && viewHeight > 0) {
            if (fitCover) {
                showFittedCover(viewWidth, viewHeight);
            } else if (coverWidth != 0 && coverHeight != 0) {
                getViewState().initViews(
                        coverDrawable,
                        coverTitle,
                        coverX,
                        coverY,
                        coverWidth,
                        coverHeight,
                        userSettings.loadBackgroundColor());

                // Example: a 1080x1920 view and a 200x300 cover at (100,200) give max(5.4, 6.4) =
                // 6.4.
                float coverScale = computeCoverScale(viewWidth, viewHeight, coverWidth,
                        coverHeight);

                if (coverScale > 0) {
                    CoverOffset coverOffset = new CoverOffset();
                    // At scale 1 the pivot formula would divide by zero, so the offsets keep
                    // CoverOffset's centre default of 0.5.
                    if (coverScale != 1)
                        if (coverWidth > 0 && coverHeight > 0) {
                            // Pivot as a fraction of the cover size, chosen so that scaling about
                            // it moves the left edge from coverX to the centred position
                            // (viewWidth - coverWidth*scale)/2. With the example, the target left
                            // is -100 and the pivot is (640 + 100)/5.4 ≈ 137, so offsetX ≈ (137 -
                            // 100)/200 ≈ 0.185. As a check, 137 + (100 - 137)*6.4 ≈ -100. The same
                            // scheme gives offsetY ≈ 0.123.
                            coverOffset.offsetX = ((coverX * coverScale - (int) ((viewWidth - coverWidth * coverScale) / 2f)) / (coverScale - 1) - coverX) / coverWidth;
                            coverOffset.offsetY = ((coverY * coverScale - (int) ((viewHeight - coverHeight * coverScale) / 2f)) / (coverScale - 1) - coverY) / coverHeight;
                        }

                    final int animDuration = 500;

                    getViewState().startCoverImageScaleAnimation(coverScale,
                            coverOffset.offsetX,
                            coverOffset.offsetY,
                            animDuration);
                }

                // Records that the scale animation was requested, so the first indicator delay
                // also waits out its 500.
                animationStarted = true;
            } else {
                showFittedCover(viewWidth, viewHeight);
            }
        } else {
            getViewState().setStretchedCoverImage(coverDrawable, coverTitle,
                    userSettings.loadBackgroundColor());
        }

        if (!loadingIndicatorShown) {
            loadingIndicatorShown = true;
            // On the first call the delay is 1500, or 2000 when the cover animation started, which
            // adds the same 500 as animDuration.
            int coverAnimationDelay = animationStarted ? 500 : 0;
            int indicatorDelay = 1500 + coverAnimationDelay;
            getViewState().showLoadingIndicator(indicatorDelay);
        } else {
            getViewState().showLoadingIndicator(0);
        }
    }

    private void initCoverLayout(int viewWidth, int viewHeight) {
        // Used only when no start size was given: the cover takes the dimension-resource size,
        // centred in the view. For example, 200x300 in 1080x1920 lands at (440, 810).
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.width_opening_book_cover_image);
        coverHeight = context.getResources().getDimensionPixelSize(R.dimen.height_opening_book_cover_image);
        coverX = viewWidth / 2 - coverWidth / 2;
        coverY = viewHeight / 2 - coverHeight / 2;
    }

    private void showFittedCover(int viewWidth, int viewHeight) {
        boolean noStartSize = coverWidth == 0 || coverHeight == 0;
        if (noStartSize)
            initCoverLayout(viewWidth, viewHeight);

        float coverScale = computeCoverScale(viewWidth, viewHeight, coverWidth, coverHeight);
        int newCoverWidth = (int) (coverWidth * coverScale);
        int newCoverHeight = (int) (coverHeight * coverScale);
        // Resets the borrowed default size to 0, so later initView calls still see no start size
        // and keep taking the fitted path; coverX and coverY keep their centred values.
        if (noStartSize) {
            coverWidth = 0;
            coverHeight = 0;
        }

        // Centred position of the scaled cover. It goes negative when the cover overflows:
        // 1280x1920 in 1080x1920 gives (-100, 0).
        int newCoverX = (viewWidth - newCoverWidth) / 2;
        int newCoverY = (viewHeight - newCoverHeight) / 2;

        getViewState().initViews(coverDrawable, coverTitle, newCoverX, newCoverY, newCoverWidth,
                newCoverHeight, userSettings.loadBackgroundColor());
    }

    /**
     * Returns the larger of the width and height ratios, so the scaled cover reaches both view
     * edges and overflows on one axis. Any non-positive argument gives 1.
     */
    private static float computeCoverScale(int viewWidth, int viewHeight, int coverWidth,
                                           int coverHeight) {
        float resultScale = 1;

        if (coverWidth > 0 && coverHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            // scale that makes the cover fill the whole view
            resultScale = Math.max(viewWidth * 1f / coverWidth, viewHeight * 1f / coverHeight);
        }

        return resultScale;
    }

    /**
     * Scale pivot as fractions of the cover's width and height; the 0.5 defaults mean scaling
     * about the centre.
     */
    static final class CoverOffset {
        float offsetX = 0.5f;
        float offsetY = 0.5f;

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            // Float.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0.
            if (o == null || getClass() != o.getClass()) return false;

            CoverOffset pointF = (CoverOffset) o;
            if (Float.compare(pointF.offsetX, offsetX) != 0) return false;

            return Float.compare(pointF.offsetY, offsetY) == 0;

        }

        @Override
        public final int hashCode() {
            // The != test treats -0.0f as equal to +0.0f, so both hash to 0. That stays consistent
            // with equals, which only tells them apart.
            int result = (offsetX != +0.0f ? Float.floatToIntBits(offsetX) : 0);
            result = 31 * result + (offsetY != +0.0f ? Float.floatToIntBits(offsetY) : 0);
            return result;
        }

        @Override
        public final String toString() {
            return "PointF{" + "x=" + offsetX + ", y=" + offsetY + '}';
        }
    }
}
