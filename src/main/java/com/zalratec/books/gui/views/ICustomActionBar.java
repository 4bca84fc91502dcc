/*
 * Contract for a customized action bar. It covers title text, style and gravity, a back button and
 * a search button with their click listeners, background and text colors, and the visibility of
 * the action menu, whose view getMenuView exposes.
 */
package com.zalratec.books.gui.views;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.ActionMenuView;
import android.view.View;

public interface ICustomActionBar {
    void setTitle(@NonNull String title, int titleStyle);
    void setTitle(@NonNull String title);
    void setTitleGravity(int gravity);

    void setOnBackButton(@Nullable Drawable imgBack,
                         @Nullable View.OnClickListener backButtonClickListener);

    void setActionBarAppearance(
            @Nullable Drawable actionBarBackground, @ColorInt int textColor
    );
    void setOnSearchButtonClick(@Nullable View.OnClickListener onClickListener);
    void resetActionButtons();

    void setSearchIconVisibility(boolean isVisible);
    void setActionMenuVisibility(int visibility);

    @NonNull ActionMenuView getMenuView();
}
