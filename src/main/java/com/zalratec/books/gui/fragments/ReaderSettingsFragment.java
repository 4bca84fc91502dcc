/*
 * Shows the reader's settings tabs in a panel that slides up from the bottom edge of the screen
 * and back down. Creating the view measures the screen, fills the pager with a SettingsTabsAdapter
 * and attaches one SettingsPanelTouchListener to the panel, the pager and the tabs. That listener
 * reads and moves settingsPanel, screenHeight and panelAnimator directly, and calls
 * animateSettingsPanelTo and notifyPanelClosed when a drag is released. Slides animate the view's
 * y property, and the animation callbacks then fold the translation into a layout offset and reset
 * translationY to zero, so the panel's position lives in its layout top.
 */
package com.zalratec.books.gui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zalratec.books.R;
import com.zalratec.books.data.ICompletionEventListener;
import com.zalratec.books.gui.activities.IFullScreenSupportingActivity;
import com.zalratec.books.gui.activities.IReaderInterface;
import com.zalratec.books.gui.adapters.SettingsTabsAdapter;
import com.zalratec.books.gui.views.HorizontalSwipeConsumingViewPager;
import com.zalratec.books.gui.views.ITouchSensitiveViewGroup;
import com.zalratec.books.gui.views.NavigationBarHelper;
import com.zalratec.books.utils.CompatibilityUtils;
import com.zalratec.books.utils.StatisticsHelper;

public class ReaderSettingsFragment extends Fragment {
    static final String TAG = "ReaderSettingsFragment";
    /**
     * Pixel height used as the panel's fully closed top; the open top is screenHeight minus the
     * panel height.
     */
    int screenHeight;
    RelativeLayout settingsPanel;
    /**
     * Latest slide animation; it is shared with the touch listener so that a new touch can cancel
     * it.
     */
    ObjectAnimator panelAnimator;
    private HorizontalSwipeConsumingViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Screen tag taken from the arguments and logged again as the current screen when the panel
     * closes.
     */
    private String previousScreenTag;

    /**
     * Stores the tag in the arguments bundle so that onCreateView can read it back, even after the
     * fragment is recreated.
     */
    public static ReaderSettingsFragment newInstance(@NonNull String previousScreenTag) {
        Bundle args = new Bundle();
        args.putString("previous_screen_tag", previousScreenTag);

        ReaderSettingsFragment result = new ReaderSettingsFragment();
        result.setArguments(args);

        return result;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_reader_settings, container, false);

        viewPager = (HorizontalSwipeConsumingViewPager) result.findViewById(R.id.pagerSettings);
        tabLayout = (TabLayout) result.findViewById(R.id.tabsSettings);
        settingsPanel = (RelativeLayout) result.findViewById(R.id.layoutSettings);

        Context context = inflater.getContext();
        int paramsWidth = 0;

        // With an overlaying navigation bar the size comes from CompatibilityUtils; otherwise the
        // display metrics give the height and width. Both stay 0 when the window service is
        // missing.
        if (NavigationBarHelper.CAN_NAVIGATION_BAR_OVERLAY_CONTENT) {

            Point size = CompatibilityUtils.getScreenSize(context);
            screenHeight = size.y;
            paramsWidth = size.x;
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                display.getMetrics(displaymetrics);
                screenHeight = displaymetrics.heightPixels;
                paramsWidth = displaymetrics.widthPixels;
            }
        }
        // The panel starts hidden; revealSettingsPanel makes it visible only when its slide
        // starts.
        settingsPanel.setVisibility(View.INVISIBLE);
        tabLayout.setupWithViewPager(viewPager);

        if (getActivity() != null) {

            SettingsTabsAdapter adapter = new SettingsTabsAdapter(
                getActivity().getSupportFragmentManager(),
                context.getResources().getStringArray(R.array.settings_pages_titles));
            viewPager.setAdapter(adapter);
        }

        // One listener instance serves all three views, so a drag that starts on the tabs or the
        // pager moves the whole panel.
        View.OnTouchListener panelSwipeListener = new SettingsPanelTouchListener(this,
            paramsWidth);
        settingsPanel.setOnTouchListener(panelSwipeListener);
        viewPager.setOnTouchListener(panelSwipeListener);
        tabLayout.setOnTouchListener(panelSwipeListener);

        Bundle arguments = getArguments();
        if (arguments != null) {
            previousScreenTag = arguments.getString("previous_screen_tag");
        }

        // Touches on any seek bar or on the two brightness controls are reported to the pager as
        // consumed by those children.
        viewPager.setIsTouchConsumedDelegate(new SettingsTouchConsumeDelegate());

        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both interfaces are required because the closing animation casts the activity to each of
        // them.
        if (context instanceof IFullScreenSupportingActivity) {
            if (context instanceof IReaderInterface) {

            } else {
                throw new RuntimeException(context.toString() + " must implement IReaderInterface");
            }
        } else {
            throw new RuntimeException(
                context.toString() + " must implement IFullScreenSupportingActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes the delegate from the pager once the fragment leaves its activity.
        if (viewPager != null) {
            viewPager.setIsTouchConsumedDelegate(null);
        }
    }

    /**
     * Slides the panel to the given top. The duration scales with the share of the panel height
     * travelled, and the interpolator depends on the direction.
     */
    final void animateSettingsPanelTo(int newYTranslation,
                                      @Nullable final ICompletionEventListener listener) {
        // The visible top is the layout top plus the current translation.
        final float startTop = settingsPanel.getTop() + settingsPanel.getTranslationY();
        // A larger y is lower on screen, so a target below the current top means the panel is
        // closing.
        final boolean closing = ((float) newYTranslation) > startTop;

        panelAnimator = ObjectAnimator.ofFloat(settingsPanel, "y", (float) newYTranslation);
        // Example: 400 px of travel on an 800 px panel gives 400 / 800 * 300 = 150 ms; a full
        // panel height takes 300 ms.
        int duration = Math.round(Math.abs(startTop - (float) newYTranslation) / (float) settingsPanel.getHeight() *
                (float) 300L);
        panelAnimator.setDuration((long) duration);
        panelAnimator.setInterpolator(
            closing ? new FastOutLinearInInterpolator() : new LinearOutSlowInInterpolator());

        panelAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public final void onAnimationCancel(Animator animation) {
                // Marks the cancel so that onAnimationEnd, which Animator calls after a cancel,
                // leaves the position alone.
                cancelled = true;
                // Moves the layout top by screenHeight - height - startTop and drops the
                // translation. With zero translation at the start this puts the top at the open
                // position: screen 1920, panel 800 and startTop 1920 give an offset of -800 and a
                // top of 1120.
                settingsPanel
                    .offsetTopAndBottom(-(int) startTop + (screenHeight - settingsPanel.getHeight()));
                settingsPanel.setTranslationY(0.0F);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    // The panel stays where the drag that cancelled the animation places it.
                } else if (closing) {
                    // Puts the layout top exactly at screenHeight, fully below the screen, before
                    // hiding the panel.
                    settingsPanel.offsetTopAndBottom(-(settingsPanel.getTop() - screenHeight));
                    settingsPanel.setTranslationY(0.0F);
                    settingsPanel.setVisibility(View.INVISIBLE);

                    // Closing also hides the reader controls and returns the activity to
                    // fullscreen.
                    if (getActivity() != null) {
                        ((IReaderInterface) getActivity()).setControlsVisibility(false);
                        ((IFullScreenSupportingActivity) getActivity()).setFullscreenMode(true);
                    }
                } else {
                    // Opening: zero the translation and align the panel's bottom with
                    // screenHeight.
                    settingsPanel.setTranslationY(0.0F);
                    settingsPanel.offsetTopAndBottom(-(settingsPanel.getTop() + settingsPanel.getHeight() -
                        screenHeight));
                }

                // The listener runs after every end, including the end that follows a cancel.
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        panelAnimator.start();
    }

    /**
     * Callers run this as soon as a close starts, not when its animation ends. The adapter cast
     * relies on the pager holding the SettingsTabsAdapter set in onCreateView.
     */
    final void notifyPanelClosed() {
        if (getContext() != null && previousScreenTag != null) {
            new StatisticsHelper().logCurrentScreen(previousScreenTag);
        }

        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter != null) {
            ((SettingsTabsAdapter) pagerAdapter).onSettingsPanelClosed();
        }
    }

    /**
     * Does nothing unless the panel is visible, has a nonzero height (which keeps the duration
     * division in animateSettingsPanelTo off zero) and its top is still above the screen bottom.
     */
    public void hideSettingsPanel(@Nullable ICompletionEventListener listener) {
        if (settingsPanel != null && settingsPanel.getVisibility() == View.VISIBLE
            && settingsPanel.getHeight() > 0) {
            float panelTop = (float) settingsPanel.getTop() + settingsPanel.getTranslationY();
            if (panelTop < (float) screenHeight) {
                animateSettingsPanelTo(screenHeight, listener);
                notifyPanelClosed();
            }
        }
    }

    public void setPanelVisibility(boolean toBeVisible) {
        settingsPanel.setVisibility(toBeVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Parks the panel with its top at screenHeight, then slides it up over a fixed 300 ms; it
     * turns visible when the animation starts.
     */
    public void revealSettingsPanel(@Nullable final ICompletionEventListener listener) {
        settingsPanel.offsetTopAndBottom(-(settingsPanel.getTop() - screenHeight));
        settingsPanel.setTranslationY(0.0F);

        int preferredHeight = settingsPanel.getHeight();
        // In landscape the target y is 0, so the panel covers the whole screen height.
        if (getContext() != null && getContext().getResources().getBoolean(R.bool.is_landscape)) {
            preferredHeight = screenHeight;
        }

        // Example: screenHeight 1920 and a panel height of 800 give a target of 1120.
        final int newYTranslation = (screenHeight - preferredHeight);
        panelAnimator = ObjectAnimator.ofFloat(settingsPanel, "y", (float) newYTranslation);
        panelAnimator.setDuration(300L);
        panelAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        panelAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Folds the final translation into the layout top: from a parked top of 1920 to y
                // 1120 the translation is -800, so the top becomes 1120.
                settingsPanel.offsetTopAndBottom((int) settingsPanel.getTranslationY());
                settingsPanel.setTranslationY(0.0F);

                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                settingsPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        });
        panelAnimator.start();

        // The adapter is told right away, while the slide is still running.
        if (viewPager != null && viewPager.getAdapter() != null) {
            ((SettingsTabsAdapter) viewPager.getAdapter()).onSettingsPanelRevealed();
        }
    }

    /**
     * Also true while the panel slides out, since it turns invisible only when the closing
     * animation ends.
     */
    public boolean isSettingsPanelVisible() {
        return settingsPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Lets the pager tell which of its children keep a touch for themselves.
     */
    static final class SettingsTouchConsumeDelegate
        implements ITouchSensitiveViewGroup.ITouchConsumeDelegate {
        private SettingsTouchConsumeDelegate() {
        }

        @Override
        public final boolean isTouchEventConsumedByChild(@Nullable View child,
                                                         @NonNull MotionEvent event) {
            // True for any SeekBar and for the two brightness views matched by id; false for a
            // null child.
            return child != null && (child instanceof SeekBar || child.getId() == R.id.chkAutoBrightness ||
                child.getId() == R.id.imgMaximumBrightness);
        }
    }
}
