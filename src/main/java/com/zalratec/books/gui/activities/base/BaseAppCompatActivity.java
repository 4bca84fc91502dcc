/*
 * Base for activities on the plain compat stack that adds a navigation bar helper to its parent's
 * lifecycle. The helper gets its create and destroy calls before the parent's, and window focus
 * changes after the framework has handled them.
 */
package com.zalratec.books.gui.activities.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zalratec.books.gui.views.NavigationBarHelper;

/**
 * A base activity for all the app's activities derived from {@link AppCompatActivity}
 */

public abstract class BaseAppCompatActivity extends AppCompatActivityWithCrashlytics {
	protected final NavigationBarHelper navigationBarHelper = new NavigationBarHelper();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		navigationBarHelper.onCreate(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		navigationBarHelper.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		navigationBarHelper.onActivityWindowFocusChanged(this, hasFocus);
	}
}
