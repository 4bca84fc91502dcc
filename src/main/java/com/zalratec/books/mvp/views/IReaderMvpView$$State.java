/*
 * Relays nothing, because the view interface it implements declares no methods.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;

public class IReaderMvpView$$State extends MvpViewState<IReaderMvpView> implements IReaderMvpView {
}
