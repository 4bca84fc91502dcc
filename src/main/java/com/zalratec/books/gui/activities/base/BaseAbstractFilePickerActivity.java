package com.zalratec.books.gui.activities.base;

import android.os.Bundle;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;

/**
 * A base activity class that extends {@link AbstractFilePickerActivity}, which holds an instance of {@link BaseActivityCallbackMethodsDelegate} class.
 * So any class that extends this one can simply override only any methods it needs (or not override any).
 */
public abstract class BaseAbstractFilePickerActivity<T> extends AbstractFilePickerActivity<T> {
	/**
	 * Each activity gets its own delegate, so the auth receiver binding it holds is never shared
	 * between activities.
	 */
	private final BaseActivityCallbackMethodsDelegate callbackMethodsDelegate = new BaseActivityCallbackMethodsDelegate();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackMethodsDelegate.onActivityCreate(this, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		callbackMethodsDelegate.onActivityDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The delegate runs after super on the way up (create, start) and before super on the way
		// down (stop, destroy).
		callbackMethodsDelegate.onActivityStart(this);
	}

	@Override
	public void onStop() {
		callbackMethodsDelegate.onActivityStop(this);
		super.onStop();
	}
}
