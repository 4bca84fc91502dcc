package com.obrovex.engbookv1.forpublic;

import android.content.Context;

/**
 * Stand-in for the old version of the embedded book engine, written from its callers: global
 * engine options. This stand-in lays out no pages, so only the size of a page in positions counts.
 */
public class AlEngineOptions {
    public Context appInstance = null;
    public String font_catalog = null;
    public EngBookMyType.TAL_HYPH_LANG hyph_lang = EngBookMyType.TAL_HYPH_LANG.ENGRUS;
    public EngBookMyType.TAL_SCREEN_PAGES_COUNT useScreenPages = EngBookMyType.TAL_SCREEN_PAGES_COUNT.SIZE;
    public boolean chinezeFormatting = false;
    public int pageSize4Use = 500;
}
