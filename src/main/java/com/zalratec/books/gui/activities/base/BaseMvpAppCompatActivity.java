/*
 * MVP counterpart of the plain compat base, wiring the same navigation bar helper into create,
 * destroy and window focus changes.
 */
package com.zalratec.books.gui.activities.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zalratec.books.gui.views.NavigationBarHelper;

/**
 * A base activity for every activity which uses MVP
 */

public abstract class BaseMvpAppCompatActivity extends MvpAppCompatActivityWithCrashlytics {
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
		// Unlike the plain compat base, the helper sees the focus change before the framework
		// call.
		navigationBarHelper.onActivityWindowFocusChanged(this, hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}
}
