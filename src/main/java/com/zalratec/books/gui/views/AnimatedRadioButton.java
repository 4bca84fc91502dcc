/*
 * Radio button that inflates an image and a label into itself and, when checked and enabled, loads
 * the checked image through Glide with the unchecked image as placeholder. init reads the styled
 * attributes once from the constructor. updateCheckedMode, which CustomRadioButton runs again on
 * every setChecked and setEnabled, then switches between two looks. Checked means an image load, a
 * visible label and unchecked siblings; unchecked means the static unchecked image and a hidden
 * label. The detached flag and the activity check stop Glide from starting for a view or activity
 * that is gone.
 */
package com.zalratec.books.gui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zalratec.books.R;

/**
 * Radio button that shows an animated image when checked
 */

public class AnimatedRadioButton extends CustomRadioButton {
    /**
     * Resource ids of the two images, where 0 means none; every image branch in updateCheckedMode
     * tests for 0 before using them.
     */
    private int checkedImageRes = 0;
    private int uncheckedImageRes = 0;
    private String text = "";

    /**
     * Set once the view leaves its window and never cleared here, so no new Glide load starts
     * after that.
     */
    private boolean detached = false;

    private ImageView animationImage;
    private TextView labelView;

    public AnimatedRadioButton(Context context) {
        this(context, null);
    }

    public AnimatedRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers have already run when init is called from here, so init starts from no
     * images and empty text.
     */
    public AnimatedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    protected void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.layout_animated_radio_button, this);
        animationImage = contentView.findViewById(R.id.imgPageSwitchAnimation);
        labelView = contentView.findViewById(R.id.textView);

        // Goes through CustomRadioButton.setOnClickListener, which installs the internal listener
        // that checks the button on click.
        super.setOnClickListener(internalClickListener);

        if (attrs != null) {
            Resources.Theme theme = context.getTheme();
            TypedArray typedArray = theme.obtainStyledAttributes(
                    attrs, R.styleable.AnimatedRadioButton, 0, 0);

            try {
                // A missing image attribute leaves its resource id at 0, which means no image.
                TypedValue drawableValue = new TypedValue();
                // Indexes follow the styleable order as used here: 0 text color, 1 checked, 2
                // label text, 3 unchecked image, 4 checked image. getString may return null, which
                // the isEmpty check in updateCheckedMode accepts.
                text = typedArray.getString(2);
                typedArray.getValue(4, drawableValue);
                checkedImageRes = drawableValue.resourceId;
                uncheckedImageRes = typedArray.getResourceId(3, 0);
                checked = typedArray.getBoolean(1, false);

                ColorStateList textColorList =
                        typedArray.getColorStateList(0);
                if (textColorList != null) {
                    labelView.setTextColor(textColorList);
                }

                // Layout previews do not run Glide, so the editor shows the drawable for the
                // current checked state directly.
                if (isInEditMode()) {
                    Drawable imageDrawable = typedArray.getDrawable(checked ? 4 : 3);
                    if (imageDrawable != null) {
                        animationImage.setImageDrawable(imageDrawable);
                    }
                }
            } finally {
                typedArray.recycle();
            }

            // Without attributes this is skipped, so the label keeps the visibility from the
            // inflated layout until setChecked or setEnabled is called.
            updateCheckedMode();
        }
    }

    @Override
    @SuppressLint("CheckResult")
    protected void updateCheckedMode() {
        if (checked && isEnabled()) {
            if (!isInEditMode()) {
                if (checkedImageRes != 0) {
                    // The static checked image is set first, so an image shows even when the load
                    // below is skipped or fails.
                    animationImage.setImageResource(checkedImageRes);
                    boolean canLoadImage = true;
                    // isDestroyed exists only from API 17; below that only the detached flag
                    // guards the load.
                    if (getContext() instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        canLoadImage = !((Activity) getContext()).isDestroyed();
                    }
                    if (canLoadImage && !detached) {
                        try {
                            Glide.with(getContext())
                                    .load(checkedImageRes)
                                    .apply(new RequestOptions().
                                            placeholder(uncheckedImageRes))
                                    .listener(new RequestListener() {
                                        @Override
                                        public boolean onLoadFailed(
                                                @Nullable GlideException exception,
                                                Object model,
                                                Target target,
                                                boolean isFirstResource
                                        ) {
                                            // Returning false lets Glide handle the failure on the
                                            // target itself.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(
                                                Object resource,
                                                Object model,
                                                Target target,
                                                DataSource dataSource,
                                                boolean isFirstResource
                                        ) {
                                            // The load finishes later, so the button may have been
                                            // unchecked or disabled in the meantime. In that case
                                            // the unchecked image is put back and true is
                                            // returned, which tells Glide not to set the loaded
                                            // image into the view.
                                            boolean loadedResourceIsPlaceholderItself =
                                                    (!checked || !isEnabled());

                                            if (loadedResourceIsPlaceholderItself
                                                    && uncheckedImageRes != 0) {
                                                animationImage.setImageResource(uncheckedImageRes);
                                            }

                                            return loadedResourceIsPlaceholderItself;
                                        }
                                    })
                                    .into(animationImage);
                        } catch (IllegalStateException exception) {
                            // The image load could not be started; the static image stays
                        }
                    }
                } else if (uncheckedImageRes != 0) {
                    // A checked button without a checked image shows the unchecked image instead.
                    animationImage.setImageResource(uncheckedImageRes);
                }
            }
            // Empty text leaves the label as it was, so after an unchecked state it stays hidden.
            if (!TextUtils.isEmpty(text)) {
                labelView.setText(text);
                labelView.setVisibility(VISIBLE);
            }
            // Siblings are unchecked with setChecked(false), which runs only their unchecked
            // branch, so this does not recurse back here.
            uncheckOtherSiblings();
        } else {
            if (uncheckedImageRes != 0) {
                animationImage.setImageResource(uncheckedImageRes);
            }
            labelView.setVisibility(GONE);
        }
    }
}
