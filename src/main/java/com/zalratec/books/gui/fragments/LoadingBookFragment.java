/*
 * Shows a full-screen loading overlay with an animated image and a 0–100 progress bar while a book
 * loads. The wanted visibility is kept in loadingScreenVisible, so it can be set before the view
 * exists and is applied in onCreateView and onAttach. setLoadingMode changes the overlay only when
 * the requested state differs from the current one, and setLoadingProgress turns the overlay on
 * when needed before showing the percentage. The image animation runs between onStart and onStop,
 * and the background colour comes from the UserSettings taken from App in onAttach.
 */
package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.utils.files.AnimationSetExecutor;

public class LoadingBookFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = LoadingBookFragment.class.getSimpleName();

    UserSettings userSettings;

    private RelativeLayout loadingRoot;
    private ImageView loadingImage;
    private ProgressBar progressBar;
    private AnimationSetExecutor animationExecutor;

    /**
     * Wanted overlay state; applied whenever the view is created, so it survives view recreation.
     */
    private boolean loadingScreenVisible = false;
    /**
     * Last percent passed to setLoadingProgress; -1 until the first call.
     */
    private int loadingProgress = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View viewRoot = inflater.inflate(R.layout.fragment_loading_book, container, false);
        loadingImage = viewRoot.findViewById(R.id.imgLoading);
        progressBar = viewRoot.findViewById(R.id.prgLinearBar);
        loadingRoot = viewRoot.findViewById(R.id.layoutLoadingRoot);

        new StringBuilder("init: ").append(loadingScreenVisible);
        // Applies a state requested before the view existed.
        loadingRoot.setVisibility(loadingScreenVisible ? View.VISIBLE : View.GONE);

        // onAttach runs before onCreateView, so userSettings is already set here.
        updateColorTheme();
        progressBar.setMax(100);
        progressBar.setVisibility(ProgressBar.INVISIBLE);
        return viewRoot;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        new StringBuilder("onAttach: isLoadingScreenVisible = ").append(loadingScreenVisible)
                .append("; layoutLoadingRoot = ").append(loadingRoot);

        Context appContext = context.getApplicationContext();
        if (appContext instanceof App) {
            userSettings = ((App) appContext).getUserSettings();
        } else {
            // The fragment cannot work without App, since its settings supply the background
            // colour.
            throw new RuntimeException(appContext.toString() + " must be instance of App");
        }

        if (loadingRoot != null) {
            loadingRoot.setVisibility(loadingScreenVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts a new executor only when none is running, and only if the image's drawable is
        // Animatable; the total duration comes from a resource.
        if (animationExecutor == null || !animationExecutor.isRunning()) {
            Drawable animationDrawable = loadingImage.getDrawable();
            if (animationDrawable != null && animationDrawable instanceof Animatable) {
                int animationDuration = getResources().getInteger(R.integer
                        .duration_total_book_loading_animation_ms);
                animationExecutor = new AnimationSetExecutor((Animatable) animationDrawable,
                        new Handler(), animationDuration);
                animationExecutor.start();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (animationExecutor != null) {
            animationExecutor.stop();
            // Set to null so the next onStart builds a fresh executor.
            animationExecutor = null;
        }
    }

    @SuppressWarnings("unused")
    public void setLoadingProgress(int progressPercent) {
        if (!loadingScreenVisible) {
            // setLoadingMode always hides the progress bar, so the bar has to be made visible
            // after this call, not before.
            setLoadingMode(true, true);
        }
        if (progressBar != null) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            progressBar.setProgress(progressPercent);
        }

        if (loadingProgress != progressPercent) {
            loadingProgress = progressPercent;
        }
    }

    @SuppressWarnings("unused")
    public void setLoadingMode(boolean enabled, boolean animated) {
        new StringBuilder("setLoadingMode: ").append(enabled).append("; (current: isLoadingScreenVisible = ")
                .append(String.valueOf(loadingScreenVisible)).append(")  layoutLoadingRoot = ")
                .append(loadingRoot);

        // XOR is true only when the state changes; a repeated call with the same value only hides
        // the progress bar and stores the value. Any running animation on the overlay is cancelled
        // first.
        if (loadingScreenVisible ^ enabled) {
            if (loadingRoot != null) {
                if (loadingRoot.getAnimation() != null) {
                    loadingRoot.getAnimation().cancel();
                }
                if (enabled) {
                    // A newly shown overlay starts from 0 percent.
                    progressBar.setProgress(0);
                    loadingRoot.setVisibility(View.VISIBLE);
                    loadingRoot.setClickable(true);
                } else {
                    if (animated) {
                        // Fades opacity from 1 to 0 over 1000 ms, speeding up towards the end.
                        AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
                        a.setDuration(1000);
                        a.setInterpolator(new AccelerateInterpolator());
                        loadingRoot.startAnimation(a);
                    }
                    loadingRoot.setVisibility(View.GONE);
                    loadingRoot.setClickable(false);
                }
            }
        }

        if (progressBar != null) {
            // Hidden on every call; setLoadingProgress shows it again.
            progressBar.setVisibility(ProgressBar.INVISIBLE);
        }

        loadingScreenVisible = enabled;
    }

    public void updateColorTheme() {
        // Does nothing until both onAttach and onCreateView have run.
        if (userSettings != null && loadingRoot != null) {
            loadingRoot.setBackgroundColor(userSettings.loadBackgroundColor());
        }
    }
}
