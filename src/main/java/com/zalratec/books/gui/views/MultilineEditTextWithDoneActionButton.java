/*
 * An EditText that keeps a Done action key on the soft keyboard even for multiline text, by
 * rewriting the editor info after the base class has filled it in.
 */
package com.zalratec.books.gui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class MultilineEditTextWithDoneActionButton extends AppCompatEditText {
    public MultilineEditTextWithDoneActionButton(Context context) {
        super(context);
    }

    public MultilineEditTextWithDoneActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultilineEditTextWithDoneActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        // The test is bitwise, so any action sharing a bit with IME_ACTION_DONE (6) is also
        // replaced, such as IME_ACTION_GO (2) or IME_ACTION_NEXT (5). Only unspecified (0) and
        // none (1) keep their value.
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // clear the existing action
            outAttrs.imeOptions ^= imeActions;
            // set the ACTION_DONE
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // Multiline text views set this flag, which makes keyboards show Enter instead of the
        // action key. Clearing it brings the action key back.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return inputConnection;
    }
}
