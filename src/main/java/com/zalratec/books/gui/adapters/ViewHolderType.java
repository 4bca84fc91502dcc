/*
 * Lists two view-holder kinds, BOOK and SHOP_BOOK, as plain constants.
 */
package com.zalratec.books.gui.adapters;

public enum ViewHolderType {
    BOOK,
    SHOP_BOOK
}
