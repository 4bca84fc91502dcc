package com.obrovex.engbookv1.forpublic;

import android.content.Context;

/**
 * Stand-in for the old version of the embedded book engine, which the app only uses to migrate the
 * positions saved by it; the old engine is not here: where it sends its notifications.
 */
public class AlEngineNotifyForUI {
    public Context appInstance;
    public EngBookListener hWND;
}
