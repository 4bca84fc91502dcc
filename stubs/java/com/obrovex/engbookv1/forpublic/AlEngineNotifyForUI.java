package com.obrovex.engbookv1.forpublic;

import android.content.Context;

/**
 * Stand-in for the old version of the embedded book engine, written from its callers: the owner
 * the engine reports to.
 */
public class AlEngineNotifyForUI {
    public Context appInstance = null;
    public EngBookListener hWND = null;
}
