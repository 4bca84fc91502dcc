/*
 * Lets the Moxy MVP library fill SubscriptionCheckingFragment's presenter field.
 * getPresenterFields returns one field descriptor. Its bind stores the presenter in the fragment,
 * and its providePresenter creates a new SubscribePresenter when the library requests one.
 */
package com.zalratec.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.SubscribePresenter;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionCheckingFragment$$PresentersBinder extends PresenterBinder<SubscriptionCheckingFragment> {
    @Override
    public List<PresenterField<SubscriptionCheckingFragment>> getPresenterFields()
    {
        List<PresenterField<SubscriptionCheckingFragment>> presenters = new ArrayList<>(1);

        presenters.add(new subscribePresenterBinder());

        return presenters;
    }

    public class subscribePresenterBinder extends PresenterField<SubscriptionCheckingFragment> {
        public subscribePresenterBinder()
        {
            // The tag and GLOBAL type match the fragment's @InjectPresenter annotation, so
            // subclasses of the fragment use the same tag; the null argument is the presenter id.
            super("SubscribePresenter", PresenterType.GLOBAL, null, SubscribePresenter.class);
        }

        @Override
        public void bind(SubscriptionCheckingFragment fragment, MvpPresenter presenter)
        {
            // Assigning the field directly requires it to stay package-private in this package.
            fragment.presenter = (SubscribePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(SubscriptionCheckingFragment fragment)
        {
            return new SubscribePresenter();
        }
    }
}
