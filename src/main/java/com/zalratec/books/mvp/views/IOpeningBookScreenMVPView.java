/*
 * Declares the calls a presenter may make on the opening-book screen view. Each is marked
 * one-execution, so a call made while the view is detached is queued, delivered once, then
 * discarded.
 */
package com.zalratec.books.mvp.views;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface IOpeningBookScreenMVPView extends MvpView {

    /**
     * backgroundColor is a packed color value, as its ColorInt annotation requires, not a resource
     * id.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void initViews(Drawable bookCoverDrawable, String bookCoverUrl,
                   int imageStartOffsetLeft, int imageStartOffsetTop,
                   int imageStartWidth, int imageStartHeight,
                   @ColorInt int backgroundColor);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void startCoverImageScaleAnimation(float endScale,
                                       float pivotXRelative, float pivotYRelative,
                                       int duration);

    /**
     * Both the drawable and the URI may be null per their annotations, so an implementation must
     * cope with either being absent.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void setStretchedCoverImage(@Nullable Drawable drawable,
                                @Nullable String imageUri,
                                @ColorInt int backgroundColor);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showLoadingIndicator(int delayMs);
}
