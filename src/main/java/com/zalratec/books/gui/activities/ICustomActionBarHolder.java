package com.zalratec.books.gui.activities;

import android.support.annotation.Nullable;

import com.zalratec.books.gui.views.ICustomActionBar;

/**
<<<<<<< HEAD
 * An activity whose action bar is a custom view that its fragments may fill.
=======
 * An activity whose action bar the shown fragments set up (title, menu, search icon).
>>>>>>> main
 */
public interface ICustomActionBarHolder {
    @Nullable
    ICustomActionBar getCustomActionBar();
}
