/*
 * Concrete reader fragment that supplies a plain ReaderFragmentPresenter to the shared
 * ReaderFragmentCommon base.
 */
package com.zalratec.books.gui.fragments;

import com.zalratec.books.mvp.presenters.ReaderFragmentPresenter;

public class ReaderFragment extends ReaderFragmentCommon {

    @Override
    protected ReaderFragmentPresenter providePresenter() {
        return new ReaderFragmentPresenter();
    }
}
