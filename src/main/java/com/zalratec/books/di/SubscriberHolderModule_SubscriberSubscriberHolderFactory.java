/*
 * Adapts SubscriberHolderModule's static provider method to the Dagger Factory interface. The
 * constructor stores the module, a Context Provider and an IApiHelper Provider. get() passes them
 * to provideInstance, which resolves the Context first and the API helper second.
 * proxySubscriberSubscriberHolder then calls the static module method and rejects a null result.
 * The module argument is carried through unused because the provider method is static.
 */
package com.zalratec.books.di;

import android.content.Context;

import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.subscribe.ServiceSubscriberHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SubscriberHolderModule_SubscriberSubscriberHolderFactory
    implements Factory<ServiceSubscriberHolder> {
  private final SubscriberHolderModule module;

  private final Provider<Context> contextProvider;

  private final Provider<IApiHelper> apiHelperProvider;

  public SubscriberHolderModule_SubscriberSubscriberHolderFactory(
      SubscriberHolderModule module,
      Provider<Context> contextProvider,
      Provider<IApiHelper> apiHelperProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.apiHelperProvider = apiHelperProvider;
  }

  @Override
  public final ServiceSubscriberHolder get() {
    return provideInstance(module, contextProvider, apiHelperProvider);
  }

  public static ServiceSubscriberHolder provideInstance(
      SubscriberHolderModule module,
      Provider<Context> contextProvider,
      Provider<IApiHelper> apiHelperProvider) {
    // Both Providers are resolved again on every call, and nothing is cached in this class between
    // calls.
    return proxySubscriberSubscriberHolder(module, contextProvider.get(), apiHelperProvider.get());
  }

  public static SubscriberHolderModule_SubscriberSubscriberHolderFactory create(
      SubscriberHolderModule module,
      Provider<Context> contextProvider,
      Provider<IApiHelper> apiHelperProvider) {
    return new SubscriberHolderModule_SubscriberSubscriberHolderFactory(
        module, contextProvider, apiHelperProvider);
  }

  /** Proxies {@link SubscriberHolderModule#provideServiceSubscriberHolder(Context, IApiHelper)} . */
  public static ServiceSubscriberHolder proxySubscriberSubscriberHolder(
      @SuppressWarnings("unused") SubscriberHolderModule instance,
      Context context,
      IApiHelper apiHelper) {
    // A null returned from the module method becomes a NullPointerException with this message
    // instead of reaching the injector.
    return Preconditions.checkNotNull(
        SubscriberHolderModule.provideServiceSubscriberHolder(context, apiHelper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
