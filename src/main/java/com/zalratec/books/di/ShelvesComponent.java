/*
 * Subcomponent that combines the ShelvesFetcherModule and BookItemMatcherModule bindings and fills
 * the injected members of the shelves list and shelf books list presenters.
 */
package com.zalratec.books.di;

import com.zalratec.books.mvp.presenters.ShelfBooksListPresenter;
import com.zalratec.books.mvp.presenters.ShelvesListPresenter;

import dagger.Subcomponent;

@Subcomponent(
        modules = {ShelvesFetcherModule.class, BookItemMatcherModule.class}
)
public interface ShelvesComponent {

    void inject(ShelfBooksListPresenter target);

    void inject(ShelvesListPresenter target);
}
