/*
 * Bestsellers view contract; adds nothing beyond IBestsellersMvpViewCommon.
 */
package com.zalratec.books.mvp.views;

public interface IBestsellersMvpView extends IBestsellersMvpViewCommon {
}
