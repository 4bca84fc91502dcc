/*
 * Sets the Context and UserSettings fields of an OpeningBookScreenPresenter from two javax.inject
 * Providers, as the Dagger MembersInjector for that class. Each provider's get() runs once per
 * injectMembers call, and its value is assigned without checks.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.data.UserSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpeningBookScreenPresenter_MembersInjector implements MembersInjector<OpeningBookScreenPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<UserSettings> userSettingsProvider;

  public OpeningBookScreenPresenter_MembersInjector(
      Provider<Context> contextProvider, Provider<UserSettings> userSettingsProvider) {
    this.contextProvider = contextProvider;
    this.userSettingsProvider = userSettingsProvider;
  }

  public static MembersInjector<OpeningBookScreenPresenter> create(
      Provider<Context> contextProvider, Provider<UserSettings> userSettingsProvider) {
    return new OpeningBookScreenPresenter_MembersInjector(contextProvider, userSettingsProvider);
  }

  @Override
  public final void injectMembers(OpeningBookScreenPresenter instance) {
    injectContext(instance, contextProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
  }

  public static void injectContext(OpeningBookScreenPresenter instance, Context context) {
    instance.context = context;
  }

  public static void injectUserSettings(OpeningBookScreenPresenter instance,
      UserSettings userSettings) {
    instance.userSettings = userSettings;
  }
}
