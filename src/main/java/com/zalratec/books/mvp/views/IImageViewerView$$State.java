/*
 * Records each call made on the image viewer view as a command object and forwards it to every
 * attached view, so the viewer's state can be restored after the view is recreated. Each interface
 * method builds its command and passes it to mViewCommands.beforeApply. It then calls the same
 * method on each attached view and finally calls afterApply. Each nested command class stores the
 * call's argument and repeats the call through apply when a view attaches later. The strategy
 * class given to each command decides whether it is kept for replay or dropped after one run.
 */
package com.zalratec.books.mvp.views;

import android.graphics.Bitmap;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

public class IImageViewerView$$State extends MvpViewState<IImageViewerView> implements IImageViewerView {
    @Override
    public void setShareButtonVisibility(boolean isVisible) {
        // The command is built before checking for views so that beforeApply can queue it even
        // when no view is attached yet.
        SetShareButtonVisibilityCommand command = new SetShareButtonVisibilityCommand(isVisible);
        mViewCommands.beforeApply(command);

        // With no attached view the method returns before afterApply, so the queued command waits
        // for a view to attach. A one-execution command therefore runs once on the next attach
        // instead of being lost.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IImageViewerView view : mViews) {
            view.setShareButtonVisibility(isVisible);
        }

        // afterApply lets the strategy drop commands that must not be replayed again. Under
        // AddToEndSingleStrategy the latest command for this tag stays queued.
        mViewCommands.afterApply(command);
    }

    public class SetShareButtonVisibilityCommand extends ViewCommand<IImageViewerView> {
        public final boolean isVisible;

        SetShareButtonVisibilityCommand(boolean isVisible) {
            // AddToEndSingleStrategy uses this tag to replace an earlier queued command with the
            // same tag, so only the latest value is replayed. Calling with true and then false
            // leaves only false in the queue.
            super("setShareButtonVisibility", AddToEndSingleStrategy.class);
            this.isVisible = isVisible;
        }

        @Override
        public void apply(IImageViewerView mvpView) {
            mvpView.setShareButtonVisibility(isVisible);
        }
    }

    @Override
    public void shareImage() {
        ShareImageCommand command = new ShareImageCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IImageViewerView view : mViews) {
            view.shareImage();
        }

        mViewCommands.afterApply(command);
    }

    public class ShareImageCommand extends ViewCommand<IImageViewerView> {
        ShareImageCommand() {
            // OneExecutionStateStrategy makes sharing fire once, and it is not repeated when the
            // view is recreated.
            super("shareImage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IImageViewerView mvpView) {
            mvpView.shareImage();
        }
    }

    @Override
    public void setScreenBrightness(float screenBrightness) {
        SetScreenBrightnessCommand command = new SetScreenBrightnessCommand(screenBrightness);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IImageViewerView view : mViews) {
            view.setScreenBrightness(screenBrightness);
        }

        mViewCommands.afterApply(command);
    }

    public class SetScreenBrightnessCommand extends ViewCommand<IImageViewerView> {
        public final float brightness;

        SetScreenBrightnessCommand(float brightness) {
            super("setScreenBrightness", AddToEndSingleStrategy.class);
            this.brightness = brightness;
        }

        @Override
        public void apply(IImageViewerView mvpView) {
            mvpView.setScreenBrightness(brightness);
        }
    }

    @Override
    public void setImageBitmap(Bitmap imageBitmap) {
        SetImageBitmapCommand command = new SetImageBitmapCommand(imageBitmap);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IImageViewerView view : mViews) {
            view.setImageBitmap(imageBitmap);
        }

        mViewCommands.afterApply(command);
    }

    public class SetImageBitmapCommand extends ViewCommand<IImageViewerView> {
        public final Bitmap bitmap;

        SetImageBitmapCommand(Bitmap bitmap) {
            super("setImageBitmap", AddToEndSingleStrategy.class);
            this.bitmap = bitmap;
        }

        @Override
        public void apply(IImageViewerView mvpView) {
            mvpView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImageByImageFilePath(String imageFolderPath) {
        SetImageByImageFilePathCommand command = new SetImageByImageFilePathCommand(imageFolderPath);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IImageViewerView view : mViews) {
            view.setImageByImageFilePath(imageFolderPath);
        }

        mViewCommands.afterApply(command);
    }

    public class SetImageByImageFilePathCommand extends ViewCommand<IImageViewerView> {
        public final String imagePath;

        SetImageByImageFilePathCommand(String imagePath) {
            // This tag differs from setImageBitmap's, so a bitmap command and a path command can
            // both stay queued and both replay on attach, in the order they were queued.
            super("setImageByImageFilePath", AddToEndSingleStrategy.class);
            this.imagePath = imagePath;
        }

        @Override
        public void apply(IImageViewerView mvpView) {
            mvpView.setImageByImageFilePath(imagePath);
        }
    }

    @Override
    public void closeScreen() {
        CloseScreenCommand command = new CloseScreenCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IImageViewerView view : mViews) {
            view.closeScreen();
        }

        mViewCommands.afterApply(command);
    }

    public class CloseScreenCommand extends ViewCommand<IImageViewerView> {
        CloseScreenCommand() {
            // Closing is one-execution, so a recreated view does not close itself again when it
            // reattaches.
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IImageViewerView mvpView) {
            mvpView.closeScreen();
        }
    }
}
