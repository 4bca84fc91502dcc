package com.zalratec.books.di;

import android.support.annotation.NonNull;

import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.api.ServerSearchBookInteractor;
import com.zalratec.books.data.book.DataTransformer;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The catalog search shared by the library screens; its results go into the server books cache.
 */
@Module
public class ServerSearchBookInteractorModule {
    @Provides
    @Singleton
    ServerSearchBookInteractor provideServerSearchBookInteractor(@NonNull IApiHelper apiHelper,
                                                                 @NonNull CachedServerBooks cachedServerBooks) {
        return new ServerSearchBookInteractor(apiHelper, new DataTransformer(), cachedServerBooks);
    }
}
