/*
 * Animates the search panel in and out. The constructor inflates four reveal animators, one per
 * child view, and one hide animator for the whole panel layout. A reveal makes the layout visible,
 * sets the input background's pivot from the parent's size and starts all four together. Each
 * reveal listener hides its view at alpha 0 on start and forces alpha 1 on end. The hide listener
 * restores alpha 1 and sets the layout GONE. onDestroy cancels all five animators.
 */
package com.zalratec.books.gui.views.viewcontroller;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.support.annotation.AnimatorRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import com.zalratec.books.R;

/**
 * Выполняет показ/скрытие UI-панели большого количества анимаций при поиске.
 */
public class SearchPanelVisibilityToggleAnimator {
    private final Animator showPanelAnimator;
    private final Animator showTextInputBackgroundAnimator;
    private final Animator showTextInputAnimator;
    private final Animator showBackButtonAnimator;
    private final Animator hidePanelAnimator;
    @NonNull
    private final View layout;
    private final View textInputBackground;
    /**
     * Pixel distance from the parent's right edge used as the pivot X of the input background.
     */
    private final int pivotXOffset;

    SearchPanelVisibilityToggleAnimator(@NonNull final Context context,
                                        @NonNull final View layoutSearch,
                                        @NonNull final EditText textInput,
                                        @NonNull final View backButton,
                                        @NonNull final View panelBackground,
                                        @NonNull final View textInputBackground) {
        this.layout = layoutSearch;
        this.textInputBackground = textInputBackground;

        pivotXOffset = context.getResources().getDimensionPixelOffset(R.dimen.pivotX_right_offset_layoutSearch);

        showPanelAnimator = createAnimator(context, R.animator.show_search_panel, panelBackground);
        showTextInputBackgroundAnimator = createAnimator(context, R.animator.show_search_panel_text_input_background,
                textInputBackground);
        showTextInputAnimator = createAnimator(context, R.animator.show_search_panel_text_input, textInput);
        showBackButtonAnimator = createAnimator(context, R.animator.show_search_panel_back_button, backButton);

        // Not built through createAnimator, because its listener must hide the layout instead of
        // showing a child.
        hidePanelAnimator = AnimatorInflater.loadAnimator(context, R.animator.hide_search_panel);
        hidePanelAnimator.setTarget(layoutSearch);
        hidePanelAnimator.addListener(new BaseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                final View target = layoutSearch;
                // Alpha goes back to 1 so the layout is not left at whatever alpha the hide
                // animation ended on when it is next made visible.
                target.setAlpha(1.0f);
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
    }

    @NonNull
    private Animator createAnimator(@NonNull Context context, @AnimatorRes int resource, @NonNull final View view) {
        final Animator animator = AnimatorInflater.loadAnimator(context, resource);
        animator.setTarget(view);
        animator.addListener(new BaseAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                final View target = view;
                // Starts the view transparent, then makes it visible, so it fades in from alpha 0
                // whatever its previous state.
                target.setAlpha(0.0f);
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final View target = view;
                // Forces full opacity at the end, whatever final alpha the resource leaves.
                target.setAlpha(1.0f);
                target.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    public void startSearchPanelRevealAnimation() {
        // The layout must be visible first, or its children would animate unseen.
        layout.setVisibility(View.VISIBLE);
        ViewParent parent = layout.getParent();
        if (parent != null) {
            View parentView = (View) parent;
            final int width = parentView.getWidth();
            final int height = parentView.getHeight();

            // The pivot is set only once the parent has been laid out. For example, a width of
            // 1080, an offset of 48 and a height of 112 give pivot 1032, 56.
            if (width > 0) {
                // Анимация будет разворачиваться от правого края
                textInputBackground.setPivotX(width - pivotXOffset);
                textInputBackground.setPivotY(height / 2);
            }
        }

        showPanelAnimator.start();
        showTextInputBackgroundAnimator.start();
        showTextInputAnimator.start();
        showBackButtonAnimator.start();
    }

    public void startHideSearchPanelAnimation() {
        // Made visible first so the hide animation also plays when the layout was GONE.
        layout.setVisibility(View.VISIBLE);
        hidePanelAnimator.start();
    }

    /**
     * Under the Animator contract, cancelling a running animator also calls onAnimationEnd, so the
     * end listeners still settle alpha and visibility.
     */
    public void onDestroy() {
        hidePanelAnimator.cancel();
        showPanelAnimator.cancel();
        showTextInputBackgroundAnimator.cancel();
        showBackButtonAnimator.cancel();
        showTextInputAnimator.cancel();
    }

    /**
     * Leaves cancel and repeat empty, so subclasses only supply start and end.
     */
    abstract static class BaseAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
