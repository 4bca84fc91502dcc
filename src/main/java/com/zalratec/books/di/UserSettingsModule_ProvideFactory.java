/*
 * Supplies the UserSettings held by a UserSettingsModule through the Dagger Factory interface.
 * get(), provideInstance and proxyProvide only read the module's settings field, so every request
 * returns the one object given to the module.
 */
package com.zalratec.books.di;

import com.zalratec.books.data.UserSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserSettingsModule_ProvideFactory
    implements Factory<UserSettings> {
  private final UserSettingsModule module;

  public UserSettingsModule_ProvideFactory(UserSettingsModule module) {
    this.module = module;
  }

  @Override
  public final UserSettings get() {
    return provideInstance(module);
  }

  public static UserSettings provideInstance(UserSettingsModule module) {
    return proxyProvide(module);
  }

  public static UserSettingsModule_ProvideFactory create(UserSettingsModule module) {
    return new UserSettingsModule_ProvideFactory(module);
  }

  public static UserSettings proxyProvide(UserSettingsModule instance) {
    // The @NonNull on the constructor does not stop a null at runtime. This check reports it with
    // a NullPointerException on the first request.
    return Preconditions.checkNotNull(instance.settings,
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
