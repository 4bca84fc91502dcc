/*
 * Radio button that inflates an icon and a label into itself and switches them by checked state.
 * init reads the styled attributes once from the constructor, turns the icon and tint list into a
 * selector with DrawableUtils, then calls updateCheckedMode. CustomRadioButton repeats that call
 * on every setChecked and setEnabled. The checked look sets the icon's checked drawable state,
 * shows the label and unchecks sibling buttons. The unchecked look clears that state and hides the
 * label.
 */
package com.zalratec.books.gui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.books.R;
import com.zalratec.books.utils.DrawableUtils;

/**
 * Radio button with a tinted icon and a label shown when checked
 */

public class ImageRadioButton extends CustomRadioButton {
    /**
     * Label text from the attributes; it may be null, which updateCheckedMode treats as empty.
     */
    private String text;

    private ImageView imageView;
    private TextView labelView;

    public ImageRadioButton(Context context) {
        this(context, null);
    }

    public ImageRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.layout_image_radio_button, this);
        imageView = contentView.findViewById(R.id.imgButton);
        labelView = contentView.findViewById(R.id.textView);

        // Routed through CustomRadioButton.setOnClickListener, so a click checks the button before
        // any caller listener runs.
        super.setOnClickListener(internalClickListener);

        if (attrs != null) {
            Resources.Theme theme = context.getTheme();
            TypedArray typedArray = theme.obtainStyledAttributes(
                    attrs, R.styleable.ImageRadioButton, 0, 0);

            try {
                TypedValue typedValue = new TypedValue();
                // Indexes follow the styleable order as used here: 0 text color, 1 checked, 2
                // label text, 3 icon, 4 checked tint.
                text = typedArray.getString(2);
                typedArray.getValue(3, typedValue);
                checked = typedArray.getBoolean(1, false);

                ColorStateList checkedTint =
                        typedArray.getColorStateList(4);
                ColorStateList textColorList =
                        typedArray.getColorStateList(0);

                if (textColorList != null) {
                    labelView.setTextColor(textColorList);
                }

                // Without an icon attribute the image view keeps what the layout gave it, and no
                // tint is applied.
                Drawable imageDrawable = typedArray.getDrawable(3);
                if (imageDrawable != null) {
                    DrawableUtils drawableUtils = new DrawableUtils();
                    imageDrawable = drawableUtils.prepareTintedDrawableSelector(imageDrawable,
                            checkedTint);
                    imageView.setImageDrawable(imageDrawable);
                }
            } finally {
                typedArray.recycle();
            }

            updateCheckedMode();
        }
    }

    @Override
    protected void updateCheckedMode() {
        if (checked && isEnabled()) {
            // The checked state is merged into the image's existing drawable state; the negative
            // attribute in the else branch means not checked.
            imageView.setImageState(new int[]{android.R.attr.state_checked}, true);

            if (!TextUtils.isEmpty(text)) {
                labelView.setText(text);
                labelView.setVisibility(VISIBLE);
            }
            uncheckOtherSiblings();
        } else {
            imageView.setImageState(new int[]{-android.R.attr.state_checked}, true);
            labelView.setVisibility(GONE);
        }
        // Redraws the icon so the new drawable state shows at once.
        imageView.invalidate();
    }
}
