/*
 * Sits between a presenter and the views of the opening-book screen. Each of its four interface
 * methods wraps its arguments in a command object and hands it to the shared command queue. It
 * then forwards the call to every attached view. Every command uses the one-execution strategy. A
 * call made while no view is attached therefore stays queued and is delivered when a view next
 * attaches, then dropped once it has run. The nested command classes capture the arguments in
 * final fields so that apply can repeat the exact call later.
 */
package com.zalratec.books.mvp.views;

import android.graphics.drawable.Drawable;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

public class IOpeningBookScreenMVPView$$State extends MvpViewState<IOpeningBookScreenMVPView> implements IOpeningBookScreenMVPView {
    @Override
    public void setStretchedCoverImage(Drawable drawable, String imageUrl, int bookVibrantColor) {
        SetStretchedCoverImageCommand command = new SetStretchedCoverImageCommand(drawable, imageUrl, bookVibrantColor);
        // beforeApply has to run before the empty-view check so the command is queued even when no
        // view is attached. With the one-execution strategy it is appended to the end of the queue
        // here.
        mViewCommands.beforeApply(command);

        // With no attached view the method returns without calling afterApply. The command stays
        // in the queue and reaches the next view that attaches.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IOpeningBookScreenMVPView view : mViews) {
            view.setStretchedCoverImage(drawable, imageUrl, bookVibrantColor);
        }

        // afterApply lets the strategy react to the delivery. For the one-execution strategy it
        // removes the command, so views that attach later do not get the cover image a second
        // time.
        mViewCommands.afterApply(command);
    }

    @Override
    public void initViews(Drawable bookCoverDrawable, String bookCoverImageUrl, int coverImageOffsetLeft, int coverImageOffsetTop, int coverImageWidth, int coverImageHeight, int screenBackgroundColor) {
        // The seven arguments are captured in declaration order, and InitViewsCommand.apply passes
        // them back in that same order. Any change to the parameter list has to be made in both
        // places or a replay will shift values into the wrong parameters.
        InitViewsCommand command = new InitViewsCommand(bookCoverDrawable, bookCoverImageUrl, coverImageOffsetLeft, coverImageOffsetTop, coverImageWidth, coverImageHeight, screenBackgroundColor);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IOpeningBookScreenMVPView view : mViews) {
            view.initViews(bookCoverDrawable, bookCoverImageUrl, coverImageOffsetLeft, coverImageOffsetTop, coverImageWidth, coverImageHeight, screenBackgroundColor);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showLoadingIndicator(int delayMs) {
        ShowLoadingIndicatorCommand command = new ShowLoadingIndicatorCommand(delayMs);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IOpeningBookScreenMVPView view : mViews) {
            view.showLoadingIndicator(delayMs);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void startCoverImageScaleAnimation(float scale, float pivotXRelative, float pivotYRelative, int animDuration) {
        StartCoverImageScaleAnimationCommand command = new StartCoverImageScaleAnimationCommand(scale, pivotXRelative, pivotYRelative, animDuration);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IOpeningBookScreenMVPView view : mViews) {
            view.startCoverImageScaleAnimation(scale, pivotXRelative, pivotYRelative, animDuration);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Replays setStretchedCoverImage. The imageUri and backgroundColor fields hold what the caller
     * passed as imageUrl and bookVibrantColor.
     */
    public class SetStretchedCoverImageCommand extends ViewCommand<IOpeningBookScreenMVPView> {
        public final Drawable drawable;
        public final String imageUri;
        public final int backgroundColor;

        SetStretchedCoverImageCommand(Drawable drawable, String imageUri, int backgroundColor) {
            // The tag string identifies the command in the queue. The strategy class decides how
            // the command is stored and when it is removed.
            super("setStretchedCoverImage", OneExecutionStateStrategy.class);
            this.drawable = drawable;
            this.imageUri = imageUri;
            this.backgroundColor = backgroundColor;
        }

        @Override
        public void apply(IOpeningBookScreenMVPView mvpView) {
            mvpView.setStretchedCoverImage(drawable, imageUri, backgroundColor);
        }
    }

    public class InitViewsCommand extends ViewCommand<IOpeningBookScreenMVPView> {
        public final Drawable bookCoverDrawable;
        public final String bookCoverUrl;
        public final int imageStartOffsetLeft;
        public final int imageStartOffsetTop;
        public final int imageStartWidth;
        public final int imageStartHeight;
        public final int backgroundColor;

        InitViewsCommand(Drawable bookCoverDrawable, String bookCoverUrl, int imageStartOffsetLeft, int imageStartOffsetTop, int imageStartWidth, int imageStartHeight, int backgroundColor) {
            // Like the other commands here it is one-execution, so an initViews call made before
            // any view attaches is replayed exactly once to the first view that does.
            super("initViews", OneExecutionStateStrategy.class);
            this.bookCoverDrawable = bookCoverDrawable;
            this.bookCoverUrl = bookCoverUrl;
            this.imageStartOffsetLeft = imageStartOffsetLeft;
            this.imageStartOffsetTop = imageStartOffsetTop;
            this.imageStartWidth = imageStartWidth;
            this.imageStartHeight = imageStartHeight;
            this.backgroundColor = backgroundColor;
        }

        @Override
        public void apply(IOpeningBookScreenMVPView mvpView) {
            mvpView.initViews(bookCoverDrawable, bookCoverUrl, imageStartOffsetLeft, imageStartOffsetTop, imageStartWidth, imageStartHeight, backgroundColor);
        }
    }

    public class ShowLoadingIndicatorCommand extends ViewCommand<IOpeningBookScreenMVPView> {
        public final int delayMs;

        ShowLoadingIndicatorCommand(int delayMs) {
            super("showLoadingIndicator", OneExecutionStateStrategy.class);
            this.delayMs = delayMs;
        }

        @Override
        public void apply(IOpeningBookScreenMVPView mvpView) {
            mvpView.showLoadingIndicator(delayMs);
        }
    }

    public class StartCoverImageScaleAnimationCommand extends ViewCommand<IOpeningBookScreenMVPView> {
        public final float endScale;
        public final float pivotXRelative;
        public final float pivotYRelative;
        public final int duration;

        /**
         * The caller's scale argument arrives here as endScale. apply hands it back as the first
         * argument, with the two relative pivots and the duration unchanged.
         */
        StartCoverImageScaleAnimationCommand(float endScale, float pivotXRelative, float pivotYRelative, int duration) {
            super("startCoverImageScaleAnimation", OneExecutionStateStrategy.class);
            this.endScale = endScale;
            this.pivotXRelative = pivotXRelative;
            this.pivotYRelative = pivotYRelative;
            this.duration = duration;
        }

        @Override
        public void apply(IOpeningBookScreenMVPView mvpView) {
            mvpView.startCoverImageScaleAnimation(endScale, pivotXRelative, pivotYRelative, duration);
        }
    }
}
