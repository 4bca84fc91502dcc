/*
 * Names the about-book view type; its methods come from IAboutBookViewCommon.
 */
package com.zalratec.books.mvp.views;

public interface IAboutBookView extends IAboutBookViewCommon {
}
