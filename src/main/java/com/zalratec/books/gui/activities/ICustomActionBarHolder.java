package com.zalratec.books.gui.activities;

import android.support.annotation.Nullable;

import com.zalratec.books.gui.views.ICustomActionBar;

/**
 * An activity whose action bar the shown fragments set up (title, menu, search icon).
 */
public interface ICustomActionBarHolder {
    @Nullable
    ICustomActionBar getCustomActionBar();
}
