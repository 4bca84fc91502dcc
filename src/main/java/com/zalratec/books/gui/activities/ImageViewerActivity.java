package com.zalratec.books.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalratec.books.R;
import com.zalratec.books.gui.activities.base.BaseMvpAppCompatActivity;
import com.zalratec.books.mvp.presenters.ImageViewerPresenter;
import com.zalratec.books.mvp.views.IImageViewerView;
import com.zalratec.books.utils.DynamicPermissionsHelper;
import com.zalratec.books.utils.InterAppUtils;
import com.zalratec.books.utils.ViewUtils;

import java.io.File;

/**
 * Activity which is responsible for displaying single image in full screen mode
 */
public class ImageViewerActivity extends BaseMvpAppCompatActivity implements IImageViewerView {
    private static final String TAG = "ImageViewerActivity";

    @InjectPresenter
    ImageViewerPresenter presenter;

    /**
     * When both are set, imagePath is used. imageId is used only when imagePath is null.
     */
    private String imageId;
    private String imagePath;

    private View closeButton;
    private View shareButton;
    private ImageView imageView;

    /**
     * Method to properly get start intent of this activity
     *
     * @param packageContext  context which should be used to create new intent from it
     * @param imageId         id of image which was clicked and should be opened in this activity
     * @param backgroundColor desired background color of the screen
     * @return intent fully initialized to start this activity
     */
    @NonNull
    public static Intent getStartActivityIntentForOpenedBookImageId(@NonNull Activity packageContext, @NonNull String imageId,
                                                                    @ColorInt int backgroundColor,
                                                                    boolean hideNavigationBar) {
        // For images embedded in the open book. Keep these extra keys in step with onCreate and
        // the path-based builder.
        Intent intent = new Intent(packageContext, ImageViewerActivity.class);
        intent.putExtra("image_id", imageId);
        // The source screen tag is passed on to presenter.onScreenInitializing.
        intent.putExtra("previous_screen_tag", "\u0427\u0442\u0435\u043d\u0438\u0435 \u043a\u043d\u0438\u0433\u0438");
        intent.putExtra("background_color", backgroundColor);
        intent.putExtra("hide_navigation_bar", hideNavigationBar);
        return intent;
    }

    /**
     * Method to properly get start intent of this activity
     *
     * @param packageContext  context which should be used to create new intent from it
     * @param imageFilePath   path to image which was clicked and should be opened in this activity
     * @param backgroundColor desired background color of the screen
     * @return intent fully initialized to start this activity
     */
    @NonNull
    public static Intent getStartActivityIntentForImageFilePath(@NonNull Activity packageContext, @NonNull String imageFilePath,
                                                                @ColorInt int backgroundColor,
                                                                boolean hideNavigationBar) {
        // Differs from the id-based builder only in the "image_path" extra.
        Intent intent = new Intent(packageContext, ImageViewerActivity.class);
        intent.putExtra("image_path", imageFilePath);
        intent.putExtra("previous_screen_tag", "\u0427\u0442\u0435\u043d\u0438\u0435 \u043a\u043d\u0438\u0433\u0438");
        intent.putExtra("background_color", backgroundColor);
        intent.putExtra("hide_navigation_bar", hideNavigationBar);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        imageView = findViewById(R.id.imgBookImage);
        closeButton = findViewById(R.id.imgClose);
        shareButton = findViewById(R.id.imgShare);

        // Whether the screen is being recreated from a saved state
        boolean isRestored = savedInstanceState != null;

        String sourceScreenTag = null;
        boolean hideNavigationBar = false;

        if (getIntent() != null) {
            imageId = getIntent().getStringExtra("image_id");
            imagePath = getIntent().getStringExtra("image_path");

            // The default -1 is 0xFFFFFFFF as an ARGB int, which is opaque white.
            int backgroundColor = getIntent().getIntExtra("background_color", -1);
            sourceScreenTag = getIntent().getStringExtra("previous_screen_tag");
            hideNavigationBar = getIntent().getBooleanExtra("hide_navigation_bar", false);
            imageView.setBackgroundColor(backgroundColor);
        }

        if (hideNavigationBar) {
            navigationBarHelper.hideNavigationBar(getWindow());
        }

        // isRestored lets the presenter tell a recreation apart from a fresh start.
        presenter.onScreenInitializing(isRestored, sourceScreenTag);

        // The permission is only checked here, never requested. The presenter receives the result
        // before the image is initialized.
        boolean hasSharePermission = DynamicPermissionsHelper.checkPermissionIsGranted(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        presenter.setHasSharePermission(hasSharePermission);

        // If neither extra was set, initImageForOpenedBookImageId receives null.
        if (imagePath != null) {
            presenter.initImageForImageFilePath(imagePath);
        } else {
            // Image inside book shown by engine
            presenter.initImageForOpenedBookImageId(imageId);
        }

        closeButton.setOnClickListener(this::onCloseButtonClicked);
        shareButton.setOnClickListener(this::onShareButtonClicked);
    }

    @Override
    public void onBackPressed() {
        presenter.onBackPressed();
    }

    private void onCloseButtonClicked(View v) {
        presenter.onBackButtonClicked();
    }

    private void onShareButtonClicked(View v) {
        presenter.onShareImageClicked();
    }

    /**
     * Show/hide share button in UI
     *
     * @param isVisible <code>true</code> if this
     *                  button should be shown on UI
     *                  otherwise <code>false</code>
     */
    @Override
    public void setShareButtonVisibility(boolean isVisible) {
        shareButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets no-path based image bitmap
     */
    @Override
    public void setImageBitmap(@NonNull Bitmap imageBitmap) {
        // Wrapping the bitmap in a BitmapDrawable keeps the cast in shareImage valid for images
        // set this way.
        imageView.setImageDrawable(new BitmapDrawable(getResources(), imageBitmap));
    }

    /**
     * Sets path-based image
     */
    @Override
    public void setImageByImageFilePath(@NonNull String imageFilePath) {
        // The file is loaded asynchronously and scaled with fitCenter inside the view.
        Glide.with(this)
                .load(new File(imageFilePath))
                .apply(new RequestOptions().fitCenter())
                .into(imageView);
    }

    /**
     * Sets brightness of this screen.
     *
     * @param screenBrightnessValue value of brightness to set
     */
    @Override
    public void setScreenBrightness(float screenBrightnessValue) {
        ViewUtils.setCustomBrightness(getWindow(), screenBrightnessValue);
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void shareImage() {
        // Null until an image has been set, in which case sharing does nothing.
        Drawable imageDrawable = imageView.getDrawable();

        if (imageDrawable != null) {
            // Expects a BitmapDrawable, which is what setImageBitmap installs.
            Bitmap imageBitmapToShare = ((BitmapDrawable) imageDrawable).getBitmap();
            new InterAppUtils().shareImage(ImageViewerActivity.this, imageBitmapToShare);
        }
    }
}
