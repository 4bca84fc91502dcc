package com.zalratec.books.gui.activities;

import android.support.annotation.Nullable;

import com.zalratec.books.gui.views.ICustomActionBar;

/**
 * An activity whose action bar is a custom view that its fragments may fill.
 */
public interface ICustomActionBarHolder {
    @Nullable
    ICustomActionBar getCustomActionBar();
}
