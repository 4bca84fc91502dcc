/*
 * Gives IMainView$$State its view type without adding any methods to IMainViewCommon.
 */
package com.zalratec.books.mvp.views;

public interface IMainView extends IMainViewCommon {
}
