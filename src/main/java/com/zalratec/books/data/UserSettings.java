/*
 * Adds no behavior of its own; it only passes the context and preferences on to
 * UserSettingsCommon.
 */
package com.zalratec.books.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.utils.Prefs;

public class UserSettings extends UserSettingsCommon
{
	public UserSettings(@NonNull final Context context, @NonNull final Prefs prefs)
	{
		super(context, prefs);
	}
}
