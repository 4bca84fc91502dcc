package com.zalratec.books.api;

/**
 * The storage used to hold data of previously fetched server book items
 */
public class CachedServerBooks extends CachedServerBooksCommon {

}
