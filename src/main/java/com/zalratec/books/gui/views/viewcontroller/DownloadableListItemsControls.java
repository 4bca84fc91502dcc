/*
 * Shows the loading, error and no-data states of a paged list as overlay views. Callers move it
 * through onIdle, onFirstLoadingStarted, onLoadingMoreStarted and onError, and each call sets
 * spinner visibility and records a ListMode. The error and no-data panels fade in or out through
 * animatePanelVisibility, whose end callback reads the current mode to decide whether to hide the
 * spinners. Loading calls cancel a running error-panel fade before changing visibility, because a
 * cancelled animator still fires its end callback.
 */
package com.zalratec.books.gui.views.viewcontroller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.books.R;

public class DownloadableListItemsControls extends RelativeLayout {

    private static final String TAG = DownloadableListItemsControls.class.getSimpleName();

    private ProgressBar loadingFooter;
    private ProgressBar loadingCentered;
    private View errorPanel;
    private TextView errorText;
    private View noDataPanel;
    @NonNull
    private ListMode mode = ListMode.Idle;
    @Nullable
    private Animator errorPanelAnimator;

    public DownloadableListItemsControls(Context context) {
        this(context, null);
    }

    public DownloadableListItemsControls(Context context,
                                         @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadableListItemsControls(Context context,
                                         @Nullable AttributeSet attrs,
                                         int styleAttr) {
        super(context, attrs, styleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.layout_downloadable_list_items_controls, this);

        loadingFooter = layout.findViewById(R.id.prgLoadingFooter);
        loadingCentered = layout.findViewById(R.id.prgLoadingCentered);
        errorPanel = layout.findViewById(R.id.layoutErrorMessage);
        errorText = layout.findViewById(R.id.tvErrorMessage);
        noDataPanel = layout.findViewById(R.id.layoutNoDataMessage);

        TextView refreshText = layout.findViewById(R.id.tvRefresh);
        // Hiding the panel here means the fade-out requested by onIdle below finds it already
        // hidden and starts no animation.
        errorPanel.setVisibility(GONE);
        refreshText.setPaintFlags(refreshText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        onIdle();
    }

    public void setNoDataMessagePanelVisibility(boolean isVisible) {
        animatePanelVisibility(isVisible, noDataPanel);
    }

    private void setErrorMessagePanelVisibility(boolean isErrorPanelVisible) {
        animatePanelVisibility(isErrorPanelVisible, errorPanel);
    }

    private void animatePanelVisibility(boolean panelShown, View panelView) {
        // An animation runs only when the panel must change: hidden (GONE or INVISIBLE) and asked
        // to show, or VISIBLE and asked to hide. A request matching the current state does
        // nothing.
        boolean viewIsHidden = (panelView.getVisibility() != VISIBLE);
        if (viewIsHidden == panelShown) {
            // Showing fades alpha 0 to 1 over 600 ms; hiding fades 1 to 0 over 300 ms.
            ObjectAnimator panelVisibilityAnim = ObjectAnimator.ofFloat(panelView, "alpha",
                    panelShown ? 0.f : 1.f, panelShown ? 1.f : 0.f);
            panelVisibilityAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            panelVisibilityAnim.setDuration(panelShown ? 600 : 300);
            if (panelView == errorPanel) {
                errorPanelAnimator = panelVisibilityAnim;
            }

            panelVisibilityAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Made visible at the start so a fade-in from alpha 0 can be seen; a fade-out
                    // is already visible.
                    panelView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    panelView.setVisibility(panelShown ? VISIBLE : GONE);

                    // A panel fade that ends hides both spinners unless a loading call is in
                    // progress.
                    if (mode != ListMode.LoadingFirst && mode != ListMode.LoadingMore) {
                        loadingCentered.setVisibility(GONE);
                        loadingFooter.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            panelVisibilityAnim.start();
        }
    }

    private void cancelErrorPanelAnimation() {
        if (errorPanelAnimator != null) {
            errorPanelAnimator.cancel();
            errorPanelAnimator = null;
        }
    }

    public void onIdle() {
        loadingCentered.setVisibility(GONE);
        loadingFooter.setVisibility(GONE);
        setErrorMessagePanelVisibility(false);

        mode = ListMode.Idle;
    }

    public void onFirstLoadingStarted() {
        // Cancelled first because the cancel fires onAnimationEnd, which may set the error panel
        // visible and, with the old mode still set, hide both spinners; the lines below then
        // override those changes.
        cancelErrorPanelAnimation();
        loadingCentered.setVisibility(VISIBLE);
        loadingFooter.setVisibility(GONE);
        errorPanel.setVisibility(GONE);

        mode = ListMode.LoadingFirst;
    }

    public void onLoadingMoreStarted() {
        cancelErrorPanelAnimation();
        loadingCentered.setVisibility(GONE);
        loadingFooter.setVisibility(VISIBLE);
        errorPanel.setVisibility(GONE);

        mode = ListMode.LoadingMore;
    }

    public void onError(@NonNull String errorMessage,
                        @NonNull OnClickListener retryClickListener) {
        errorText.setText(errorMessage);
        // A click anywhere on the error panel runs the retry listener.
        errorPanel.setOnClickListener(retryClickListener);

        // The fade ends 600 ms later, and its end callback sees Error and hides the spinners
        // unless a loading call has changed the mode by then.
        setErrorMessagePanelVisibility(true);

        mode = ListMode.Error;
    }

    @NonNull
    public ListMode getMode() {
        return mode;
    }

    public enum ListMode {
        Idle,
        LoadingFirst,
        LoadingMore,
        Error
    }
}
