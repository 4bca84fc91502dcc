/*
 * Wraps AppContextModule as a Factory<Context>. get() goes through provideInstance to
 * proxyProvide, which reads the module's context field directly instead of calling provide().
 */
package com.zalratec.books.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppContextModule_ProvideFactory implements Factory<Context> {
    private final AppContextModule module;

    public AppContextModule_ProvideFactory(AppContextModule module) {
        this.module = module;
    }

    @Override
    public final Context get() {
        return provideInstance(module);
    }

    public static Context provideInstance(AppContextModule module) {
        return proxyProvide(module);
    }

    public static AppContextModule_ProvideFactory create(AppContextModule module) {
        return new AppContextModule_ProvideFactory(module);
    }

    /**
     * Reading the package-private field ties this class to the module's package. A null context is
     * reported here as a NullPointerException.
     */
    public static Context proxyProvide(AppContextModule instance) {
        return Preconditions.checkNotNull(instance.context, "Cannot return null from a non-@Nullable @Provides method");
    }
}
