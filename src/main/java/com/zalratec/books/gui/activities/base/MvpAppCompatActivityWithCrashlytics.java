package com.zalratec.books.gui.activities.base;

import android.os.Bundle;

import com.arellomobile.mvp.MvpAppCompatActivity;

/**
 * A base activity class that extends {@link MvpAppCompatActivity}, that holds an instance of {@link BaseActivityCallbackMethodsDelegate} class.
 * So any class that extends this one can simply override only the methods it needs (or not override any).
 */
public abstract class MvpAppCompatActivityWithCrashlytics extends MvpAppCompatActivity {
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
		callbackMethodsDelegate.onActivityStart(this);
	}

	@Override
	public void onStop() {
		callbackMethodsDelegate.onActivityStop(this);
		super.onStop();
	}
}
