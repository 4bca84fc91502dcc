package com.obrovex.engbookv1.forpublic;

import android.content.Context;

/**
 * Stand-in for the old version of the embedded book engine, which the app only uses to migrate the
 * positions saved by it; the old engine is not here: its settings.
 */
public class AlEngineOptions {
    public Context appInstance;
    public String font_catalog;
    public EngBookMyType.TAL_HYPH_LANG hyph_lang;
    public EngBookMyType.TAL_SCREEN_PAGES_COUNT useScreenPages;
    public boolean chinezeFormatting;
    public int pageSize4Use;
}
