/*
 * Adds auth result receiver handling to the shared activity callbacks. The receiver is bound on
 * start and unbound on stop, each time after the base callback has run, while create is passed
 * straight through.
 */
package com.zalratec.books.gui.activities.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.subscribe.AuthResultReceiverBinder;

import unnamed.BaseActivityCallbacks;

/**
 * An activity callback methods' delegate that provides an ability to change behaviour in one class at one place
 */
public class BaseActivityCallbackMethodsDelegate extends BaseActivityCallbacks {
	/**
	 * One binder per delegate; each activity base creates its own delegate, so this binder serves
	 * a single activity.
	 */
	private final AuthResultReceiverBinder authResultReceiverBinder = new AuthResultReceiverBinder();


	@Override
	public void onActivityCreate(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
		super.onActivityCreate(activity, savedInstanceState);
	}

	@Override
	public void onActivityStart(@NonNull Activity activity) {
		super.onActivityStart(activity);
		authResultReceiverBinder.bindAuthResultReceiver(activity);
	}

	@Override
	public void onActivityStop(@NonNull Activity activity) {
		super.onActivityStop(activity);
		authResultReceiverBinder.unbindAuthResultReceiver(activity);
	}
}
