/*
 * Dagger Factory for BookOpenInteractorFactory. It stores the module and one provider for each of
 * the four dependencies. On each get() it resolves all four, passes them to the static module
 * method, and rejects a null result. Every call creates a new BookOpenInteractorFactory, because
 * this class holds nothing but its providers.
 */
package com.zalratec.books.di;

import android.content.Context;

import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.interactors.actions.BookOpenInteractorFactory;
import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BookOpenInteractorFactoryModule_ProvideFactory implements Factory<BookOpenInteractorFactory> {
    private final BookOpenInteractorFactoryModule module;
    /**
     * There is one provider per module-method parameter, kept in the same order as that parameter
     * list. Reordering them would mismatch the arguments in provideInstance.
     */
    private final Provider<Context> contextProvider;
    private final Provider<BookManager> managerProvider;
    private final Provider<IFunnelStatisticsCollector> collectorProvider;
    private final Provider<OpenedBookHistory> historyProvider;

    /**
     * The constructor only stores references; it neither checks the providers for null nor
     * resolves them.
     */
    public BookOpenInteractorFactoryModule_ProvideFactory(BookOpenInteractorFactoryModule module,
                                                          Provider<Context> contextProvider,
                                                          Provider<BookManager> managerProvider,
                                                          Provider<IFunnelStatisticsCollector> collectorProvider,
                                                          Provider<OpenedBookHistory> historyProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.managerProvider = managerProvider;
        this.collectorProvider = collectorProvider;
        this.historyProvider = historyProvider;
    }

    /**
     * Delegates to the static provideInstance so that get() and direct static callers build the
     * instance the same way.
     */
    @Override
    public final BookOpenInteractorFactory get() {
        return provideInstance(module, contextProvider, managerProvider, collectorProvider,
                historyProvider);
    }

    /**
     * Resolves the providers in argument order: Context, BookManager, collector, then history. An
     * exception from any provider stops the build before the module method runs.
     */
    public static BookOpenInteractorFactory provideInstance(BookOpenInteractorFactoryModule module,
                                                            Provider<Context> contextProvider,
                                                            Provider<BookManager> managerProvider,
                                                            Provider<IFunnelStatisticsCollector> collectorProvider,
                                                            Provider<OpenedBookHistory> historyProvider) {
        return proxyProvide(module, contextProvider.get(), managerProvider.get(),
                collectorProvider.get(), historyProvider.get());
    }

    /**
     * Produces the same result as the constructor, so a component can wire this factory from its
     * existing providers.
     */
    public static BookOpenInteractorFactoryModule_ProvideFactory create(BookOpenInteractorFactoryModule module,
                                                                        Provider<Context> contextProvider,
                                                                        Provider<BookManager> managerProvider,
                                                                        Provider<IFunnelStatisticsCollector> collectorProvider,
                                                                        Provider<OpenedBookHistory> historyProvider) {
        return new BookOpenInteractorFactoryModule_ProvideFactory(module, contextProvider,
                managerProvider, collectorProvider, historyProvider);
    }

    /**
     * Forwards the four values to the static module method; the module instance is passed in but
     * not needed for that call. checkNotNull throws a NullPointerException with the message shown
     * if the method returns null.
     */
    public static BookOpenInteractorFactory proxyProvide(BookOpenInteractorFactoryModule instance,
                                                         Context context, BookManager bookManager,
                                                         IFunnelStatisticsCollector statisticsCollector,
                                                         OpenedBookHistory openedBookHistory) {
        return Preconditions.checkNotNull(BookOpenInteractorFactoryModule.provideBookOpenInteractorFactory(context,
                bookManager, statisticsCollector, openedBookHistory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
