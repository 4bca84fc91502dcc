/*
 * Screen manager tied to a FragmentActivity; all of its behaviour comes from
 * BookOpenScreenManager.
 */
package com.zalratec.books.gui.activities;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import unnamed.BookOpenScreenManager;

public class ScreenManager extends BookOpenScreenManager {

    private static final String TAG = "ScreenManager";

    public ScreenManager(@NonNull FragmentActivity context) {
        super(context);
    }
}
