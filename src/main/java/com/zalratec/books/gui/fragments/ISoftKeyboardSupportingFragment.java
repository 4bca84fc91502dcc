package com.zalratec.books.gui.fragments;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * A screen with text input whose soft keyboard must be hidden when the sidebar opens.
 */
public interface ISoftKeyboardSupportingFragment {
    void hideSoftKeyboard(@NonNull Activity activity);
}
