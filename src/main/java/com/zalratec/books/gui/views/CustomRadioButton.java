/*
 * Abstract base that gives RelativeLayout-based buttons radio behavior. Subclasses share the
 * checked flag, read their attributes in init and draw each state in updateCheckedMode. setChecked
 * and setEnabled both end in updateCheckedMode, and a subclass calls uncheckOtherSiblings when it
 * shows the checked state.
 */
package com.zalratec.books.gui.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Base class for radio buttons built from custom layouts; checking one
 * unchecks its sibling buttons
 */

public abstract class CustomRadioButton extends RelativeLayout {

    protected boolean checked;

    protected OnClickListener clickListener;
    /**
     * A click on an unchecked button checks it and then forwards to the caller's listener. Clicks
     * on a button that is already checked do nothing, so the caller only hears transitions to
     * checked.
     */
    protected OnClickListener internalClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!checked) {
                setChecked(true);
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        }
    };

    public CustomRadioButton(Context context) {
        this(context, null);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract void init(@NonNull Context context, @Nullable AttributeSet attrs);

    /**
     * Only direct children of the same parent count. For example, with three buttons in one row,
     * checking the middle one calls setChecked(false) on the other two.
     */
    protected void uncheckOtherSiblings() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View childView = parent.getChildAt(i);
                if (childView instanceof CustomRadioButton) {
                    CustomRadioButton radioButton = (CustomRadioButton) childView;
                    if (radioButton.isChecked() && radioButton != this) {
                        radioButton.setChecked(false);
                    }
                }
            }
        }
    }

    protected abstract void updateCheckedMode();

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateCheckedMode();
    }

    /**
     * The caller's listener is stored while the internal one stays on the view, so every click
     * runs the check logic first.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
        super.setOnClickListener(internalClickListener);
    }

    /**
     * A disabled button keeps its checked flag but subclasses draw it as unchecked, so the look is
     * refreshed on each change.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateCheckedMode();
    }
}
