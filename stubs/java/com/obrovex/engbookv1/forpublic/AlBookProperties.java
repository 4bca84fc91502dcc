package com.obrovex.engbookv1.forpublic;

/**
 * Stand-in for the old version of the embedded book engine, written from its callers: properties
 * of a book, as the new engine gives them.
 */
public class AlBookProperties extends com.obrovex.engbook.forpublic.AlBookProperties {
}
