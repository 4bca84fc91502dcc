/*
 * A ScrollView whose height is capped at a fraction of its parent's current height. The fraction
 * is read from the first MaxHeightScrollView styleable attribute. onMeasure turns the cap into an
 * AT_MOST height spec for the ScrollView measuring. With no attributes, in layout preview, or
 * through the one-argument constructor, the fraction stays null and the cap is the full parent
 * height.
 */
package com.zalratec.books.gui.views.reader;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zalratec.books.R;

public class MaxHeightScrollView extends ScrollView {

    /**
     * Null, or any value of 1 or more, leaves the cap at the full parent height.
     */
    private Float maxHeightRatio;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            loadAttributes(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()) {
            loadAttributes(context, attrs);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if(!isInEditMode()) {
            loadAttributes(context, attrs);
        }
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);

            // Reads the first styleable attribute, with 1.0 when it is absent.
            maxHeightRatio = a.getFloat(0, 1.0f);

            // TypedArray instances must be recycled once read.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        ViewGroup parent = ((ViewGroup) getParent());

        Integer parentHeight = parent.getHeight();
        // For example, a parent 1000 pixels high gives a cap of 600 with a ratio of 0.6, but stays
        // at 1000 with a ratio of 1.5.
        Integer maxHeight = ((maxHeightRatio != null) && (maxHeightRatio < 1)) ?
                Math.round(parentHeight * maxHeightRatio) :
                parentHeight;

        // AT_MOST replaces the incoming height spec, so the view fits its content up to the cap.
        // The parent height comes from its last layout and is 0 before the first one, so the
        // incoming spec is kept until then.
        if (parentHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthSpec, heightSpec);
    }
}
