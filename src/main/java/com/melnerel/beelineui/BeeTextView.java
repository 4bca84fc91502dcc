/*
 * TextView that takes its font from Typefaces. Code-created instances pass null attrs and get the
 * normal font, while XML ones can choose a style through the BeeAttrs attribute.
 */
package com.melnerel.beelineui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BeeTextView extends TextView {

    public BeeTextView(Context context) {
        super(context);
        applyTypeface(null);
    }

    public BeeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs);
    }

    public BeeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(attrs);
    }

    private void applyTypeface(AttributeSet attrs) {
        setTypeface(Typefaces.get(getContext(), attrs));
    }
}
