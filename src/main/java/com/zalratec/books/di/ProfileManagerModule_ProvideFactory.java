/*
 * Builds a ProfileManager from the Prefs stored in a ProfileManagerModule plus an IApiHelper drawn
 * from an injected Provider. get() passes the Provider to provideInstance, which resolves it and
 * hands the concrete IApiHelper to proxyProvide. proxyProvide constructs new objects, so each call
 * produces a distinct ProfileManager with its own NetworkUtils.
 */
package com.zalratec.books.di;

import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.data.ProfileManager;
import com.zalratec.books.utils.NetworkUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProfileManagerModule_ProvideFactory
    implements Factory<ProfileManager> {
  private final ProfileManagerModule module;

  private final Provider<IApiHelper> apiHelperProvider;

  public ProfileManagerModule_ProvideFactory(
      ProfileManagerModule module, Provider<IApiHelper> apiHelperProvider) {
    this.module = module;
    this.apiHelperProvider = apiHelperProvider;
  }

  @Override
  public final ProfileManager get() {
    return provideInstance(module, apiHelperProvider);
  }

  public static ProfileManager provideInstance(
      ProfileManagerModule module, Provider<IApiHelper> apiHelperProvider) {
    // apiHelperProvider.get() runs on every request, so whether the same IApiHelper is reused
    // depends on that provider's own binding.
    return proxyProvide(module, apiHelperProvider.get());
  }

  public static ProfileManagerModule_ProvideFactory create(
      ProfileManagerModule module, Provider<IApiHelper> apiHelperProvider) {
    return new ProfileManagerModule_ProvideFactory(module, apiHelperProvider);
  }

  public static ProfileManager proxyProvide(
      ProfileManagerModule instance, IApiHelper apiHelper) {
    // A fresh NetworkUtils is made on each call. It is not taken from the graph, so no binding can
    // replace it.
    NetworkUtils networkUtils = new NetworkUtils();
    return Preconditions.checkNotNull(new ProfileManager(instance.prefs, apiHelper, networkUtils),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
