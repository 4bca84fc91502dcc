package com.obrovex.engbookv1.forpublic;

/**
 * Stand-in for the old version of the embedded book engine, written from its callers: the source
 * of a book's bytes, the same as the new engine's (whose file code this engine reads through).
 */
public class AlFileDecrypt extends com.obrovex.engbook.forpublic.AlFileDecrypt {
}
