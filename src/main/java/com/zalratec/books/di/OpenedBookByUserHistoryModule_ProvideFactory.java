/*
 * Exposes the OpenedBookHistory stored in an OpenedBookByUserHistoryModule as a Dagger Factory.
 * The history object is created elsewhere and passed into the module. get(), provideInstance and
 * proxyProvide only read the module's history field, so every request yields that one object.
 */
package com.zalratec.books.di;

import com.zalratec.books.data.book.OpenedBookHistory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OpenedBookByUserHistoryModule_ProvideFactory
    implements Factory<OpenedBookHistory> {
  private final OpenedBookByUserHistoryModule module;

  public OpenedBookByUserHistoryModule_ProvideFactory(
      OpenedBookByUserHistoryModule module) {
    this.module = module;
  }

  @Override
  public final OpenedBookHistory get() {
    return provideInstance(module);
  }

  public static OpenedBookHistory provideInstance(OpenedBookByUserHistoryModule module) {
    return proxyProvide(module);
  }

  public static OpenedBookByUserHistoryModule_ProvideFactory create(
      OpenedBookByUserHistoryModule module) {
    return new OpenedBookByUserHistoryModule_ProvideFactory(module);
  }

  public static OpenedBookHistory proxyProvide(OpenedBookByUserHistoryModule instance) {
    // The @NonNull on the module constructor is only an annotation. This check is what fails, with
    // a NullPointerException, when a null history was passed in.
    return Preconditions.checkNotNull(instance.history,
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
