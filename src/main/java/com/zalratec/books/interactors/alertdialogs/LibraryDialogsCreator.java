/*
 * Library screen's dialog helper; it inherits everything from BookDeleteDialogsCreator and adds
 * nothing.
 */
package com.zalratec.books.interactors.alertdialogs;

import unnamed.BookDeleteDialogsCreator;

public class LibraryDialogsCreator extends BookDeleteDialogsCreator {


}
