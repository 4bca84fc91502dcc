/*
 * Drives a Toolbar whose layout already holds a title text, a left button, an action menu view and
 * a search icon. bindViews looks these up once and hides the left button; the other methods change
 * those views in place. Search icon visibility comes from two flags: one set by attaching a click
 * listener, one by setSearchIconVisibility, combined in updateSearchButtonVisibility.
 * setActionMenuVisibility re-anchors the title to whichever right-side view stays visible. Several
 * setters check for their view and do nothing when the layout lacks it.
 */
package com.zalratec.books.gui.views;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.books.R;

public class CustomViewActionBar implements ICustomActionBar {
    /**
     * Kept so setActionBarAppearance can change the background and overflow icon later.
     */
    @NonNull
    private final Toolbar toolbar;
    private TextView titleView;
    private ActionMenuView menuView;

    private ImageView leftButton;
    private View searchButton;

    /**
     * Search shows only when a listener is set and the icon is not hidden; keeping two flags lets
     * either change without losing the other.
     */
    private boolean searchEnabled = false;
    private boolean searchIconHidden = false;

    /**
     * @param actionBarContentView Empty action bar content view to customize
     */
    public CustomViewActionBar(@NonNull Toolbar actionBarContentView) {
        this.toolbar = actionBarContentView;
        bindViews(toolbar);
    }

    /**
     * @param actionBarContentView Empty action bar content view to customize
     * @param menuRightMargin      Right padding of the action bar in pixels
     */
    public CustomViewActionBar(@NonNull Toolbar actionBarContentView,
                               @Px int menuRightMargin) {
        this.toolbar = actionBarContentView;
        bindViews(toolbar);
        // Only the right padding is set; the other three sides are forced to 0.
        actionBarContentView.setPadding(0, 0, menuRightMargin, 0);
    }

    private void bindViews(@NonNull Toolbar actionBarContentView) {
        titleView = actionBarContentView.findViewById(R.id.tvActionBarTitle);
        leftButton = actionBarContentView.findViewById(R.id.imgActionBarLeftButton);
        menuView = actionBarContentView.findViewById(R.id.amvMenu);
        searchButton = actionBarContentView.findViewById(R.id.imgSearch);

        // Stays hidden until setOnBackButton receives a listener.
        leftButton.setVisibility(View.GONE);
    }

    private void updateSearchButtonVisibility() {
        boolean shouldSearchBeVisible = searchEnabled && !searchIconHidden;

        searchButton.setVisibility(shouldSearchBeVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * RelativeLayout keeps one anchor per rule, so calling this again replaces the previous
     * anchor. START_OF is added from API 17 so the placement also holds in right-to-left layouts.
     */
    private void setTitleLeftOf(@IdRes int rightAnchor) {
        if (titleView != null && titleView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams textViewLayoutParams =
                    (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            textViewLayoutParams.addRule(RelativeLayout.LEFT_OF, rightAnchor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textViewLayoutParams.addRule(RelativeLayout.START_OF, rightAnchor);
            }
            titleView.setLayoutParams(textViewLayoutParams);
        }
    }

    @Override
    public void setTitle(@NonNull String title,
                         int titleStyle) {
        if (titleView != null) {
            setTitle(title);
            // A NORMAL typeface of the current family is created first, then the requested style,
            // such as Typeface.BOLD, is applied on top.
            titleView.setTypeface(Typeface.create(titleView.getTypeface(), Typeface.NORMAL), titleStyle);
        }
    }

    @Override
    public void setTitle(@NonNull String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitleGravity(int gravity) {
        if (titleView != null) {
            titleView.setGravity(gravity);
        }
    }

    @Override
    public void setOnBackButton(@Nullable Drawable imgBack,
                                @Nullable View.OnClickListener backButtonClickListener) {
        leftButton.setImageDrawable(imgBack);
        if (leftButton != null) {
            leftButton.setOnClickListener(backButtonClickListener);
            // The button shows only while it has a listener; a null listener hides it.
            leftButton.setVisibility(backButtonClickListener == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setActionBarAppearance(
            @Nullable Drawable actionBarBackground,
            @ColorInt int textColor
    ) {
        if (titleView != null) {
            titleView.setTextColor(textColor);

            // The whole appearance change, the background included, is skipped when the title view
            // is missing.
            ViewCompat.setBackground(toolbar, actionBarBackground);

            Drawable overFlowIcon = toolbar.getOverflowIcon();
            if (overFlowIcon != null) {
                // The overflow icon is wrapped, tinted and set back. SRC_IN paints its opaque
                // pixels with the text color so the icon matches the title.
                overFlowIcon = DrawableCompat.wrap(overFlowIcon);
                DrawableCompat.setTint(overFlowIcon, textColor);
                DrawableCompat.setTintMode(overFlowIcon, PorterDuff.Mode.SRC_IN);
                toolbar.setOverflowIcon(overFlowIcon);
            }
        }
    }

    @Override
    public void setOnSearchButtonClick(@Nullable View.OnClickListener onClickListener) {
        if (searchButton != null) {
            searchButton.setOnClickListener(onClickListener);
            // Setting a listener is what enables search; passing null disables it and hides the
            // icon.
            searchEnabled = onClickListener != null;
            updateSearchButtonVisibility();
        }
    }

    @Override
    public void resetActionButtons() {
        // Clears both buttons: search loses its listener and hides, and the back button loses its
        // image and listener and hides.
        setOnSearchButtonClick(null);
        setOnBackButton(null, null);
    }

    @Override
    public void setSearchIconVisibility(boolean isVisible) {
        if (searchButton != null) {
            searchIconHidden = !isVisible;
            updateSearchButtonVisibility();
        }
    }

    @Override
    public void setActionMenuVisibility(int visibility) {
        if (menuView != null) {
            menuView.setVisibility(visibility);

            // The title is anchored left of the menu while the menu is visible or when no search
            // icon exists; otherwise it is anchored left of the search icon.
            if (visibility == View.VISIBLE || searchButton == null) {
                setTitleLeftOf(R.id.amvMenu);
            } else {
                setTitleLeftOf(R.id.imgSearch);
            }
        }
    }

    @Override
    public @NonNull
    ActionMenuView getMenuView() {
        return menuView;
    }
}
