/*
 * Supplies IBookAccessibilityChecker instances for the dependency graph. Each call to get pulls a
 * context from the provider and passes it to the module's provide method, so every call yields
 * whatever provide returns for that context. proxyProvide turns a null from provide into an
 * exception carrying the message shown.
 */
package com.zalratec.books.di;

import android.content.Context;

import com.zalratec.books.interactors.actions.IBookAccessibilityChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a new checker on each get() with the context taken from its provider.
 */
public final class BookAccessibilityCheckerModule_ProvideFactory
    implements Factory<IBookAccessibilityChecker> {
  private final BookAccessibilityCheckerModule module;

  private final Provider<Context> contextProvider;

  public BookAccessibilityCheckerModule_ProvideFactory(
      BookAccessibilityCheckerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public final IBookAccessibilityChecker get() {
    return provideInstance(module, contextProvider);
  }

  public static IBookAccessibilityChecker provideInstance(
      BookAccessibilityCheckerModule module, Provider<Context> contextProvider) {
    // The context is fetched on each call, not once when the factory is made.
    return proxyProvide(module, contextProvider.get());
  }

  public static BookAccessibilityCheckerModule_ProvideFactory create(
      BookAccessibilityCheckerModule module, Provider<Context> contextProvider) {
    return new BookAccessibilityCheckerModule_ProvideFactory(module, contextProvider);
  }

  public static IBookAccessibilityChecker proxyProvide(
      BookAccessibilityCheckerModule instance, Context appContext) {
    // Preconditions.checkNotNull throws when provide returns null, because the binding is not
    // marked @Nullable.
    return Preconditions.checkNotNull(instance.provide(appContext),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
