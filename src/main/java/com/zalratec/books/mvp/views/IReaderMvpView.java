/*
 * A reader view type that adds no methods to MvpView.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.MvpView;

public interface IReaderMvpView extends MvpView {
}
