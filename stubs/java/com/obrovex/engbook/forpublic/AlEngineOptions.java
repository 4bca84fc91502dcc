package com.obrovex.engbook.forpublic;

import android.content.Context;

/**
 * Stand-in for the embedded book engine, written from its callers: global engine options.
 * The fonts are read when a profile names one, so they may be filled in after initialization.
 */
public class AlEngineOptions {
    public Context appInstance = null;
    public AlResourceFont[] font_resource = new AlResourceFont[0];
}
