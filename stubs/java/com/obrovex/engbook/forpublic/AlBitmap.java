package com.obrovex.engbook.forpublic;

import android.graphics.Bitmap;

/**
 * Stand-in for the embedded book engine, written from its callers: a drawn page.
 */
public class AlBitmap {
    public Bitmap bmp = null;
    /** Blank pixels under the last line of the page. */
    public int freeSpaceAfterPage = 0;
}
