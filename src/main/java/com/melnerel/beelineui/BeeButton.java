/*
 * Button that takes its font from Typefaces, using the BeeAttrs style attribute when inflated from
 * XML and the normal font otherwise. It also turns off all-caps text where the platform supports
 * it.
 */
package com.melnerel.beelineui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class BeeButton extends Button {

    public BeeButton(Context context) {
        super(context);
        applyTypeface(null);
    }

    public BeeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs);
    }

    public BeeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(attrs);
    }

    private void applyTypeface(AttributeSet attrs) {
        setTypeface(Typefaces.get(getContext(), attrs));

        // setAllCaps needs API 14 or later, which is exactly the range above HONEYCOMB_MR2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            setAllCaps(false);
        }
    }
}
