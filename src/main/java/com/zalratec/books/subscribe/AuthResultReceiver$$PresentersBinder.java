/*
 * Binds a SubscribePresenter into AuthResultReceiver for the MVP library. getPresenterFields
 * returns one field description, registered under the tag SubscribePresenter with GLOBAL type, so
 * the library can share one instance by that tag. providePresenter creates a fresh presenter when
 * one is needed, and bind stores the instance in the receiver's field.
 */
package com.zalratec.books.subscribe;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.SubscribePresenter;

import java.util.ArrayList;
import java.util.List;

/*
 * This file is auto-generated. Do not modify it.
 */

public class AuthResultReceiver$$PresentersBinder extends PresenterBinder<AuthResultReceiver> {
  @Override
  public List<PresenterField<AuthResultReceiver>> getPresenterFields() {
    List<PresenterField<AuthResultReceiver>> list = new ArrayList<>(1);
    list.add(new subscribePresenterBinder());
    return list;
  }

  public class subscribePresenterBinder extends PresenterField<AuthResultReceiver> {
    public subscribePresenterBinder() {
        super("SubscribePresenter", PresenterType.GLOBAL, null, SubscribePresenter.class);
      }

    @Override
    public void bind(AuthResultReceiver target, MvpPresenter presenter) {
      // Direct assignment works because subscribePresenter in AuthResultReceiver has package
      // visibility and this binder lives in the same package.
      target.subscribePresenter = (SubscribePresenter) presenter;
    }

    @Override
    public MvpPresenter<?> providePresenter(AuthResultReceiver target) {
      return new SubscribePresenter();
    }
  }
}
