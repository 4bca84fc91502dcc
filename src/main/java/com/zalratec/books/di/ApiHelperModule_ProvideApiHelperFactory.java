/*
 * Adapts ApiHelperModule.provideApiHelper to Dagger's Factory interface. get() asks the injected
 * provider for a Context and passes it through provideInstance and proxyProvideApiHelper to the
 * static module method, which must not return null.
 */
package com.zalratec.books.di;

import android.content.Context;

import com.zalratec.books.api.IApiHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiHelperModule_ProvideApiHelperFactory implements Factory<IApiHelper> {
    private final ApiHelperModule module;
    private final Provider<Context> contextProvider;

    public ApiHelperModule_ProvideApiHelperFactory(ApiHelperModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public final IApiHelper get() {
        return provideInstance(module, contextProvider);
    }

    /**
     * The Context is fetched from its provider on each call, and this class keeps no IApiHelper of
     * its own, so any reuse of one instance depends on the component that holds this factory.
     */
    public static IApiHelper provideInstance(ApiHelperModule module, Provider<Context> contextProvider) {
        return proxyProvideApiHelper(module, contextProvider.get());
    }

    public static ApiHelperModule_ProvideApiHelperFactory create(ApiHelperModule module, Provider<Context> contextProvider) {
        return new ApiHelperModule_ProvideApiHelperFactory(module, contextProvider);
    }

    public static IApiHelper proxyProvideApiHelper(ApiHelperModule instance, Context appContext) {
        return Preconditions.checkNotNull(ApiHelperModule.provideApiHelper(appContext), "Cannot return null from a non-@Nullable @Provides method");
    }
}
