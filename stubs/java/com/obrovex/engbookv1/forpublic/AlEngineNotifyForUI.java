package com.obrovex.engbookv1.forpublic;

import android.content.Context;

/**
<<<<<<< HEAD
 * Stand-in for the old version of the embedded book engine, written from its callers: the owner
 * the engine reports to.
 */
public class AlEngineNotifyForUI {
    public Context appInstance = null;
    public EngBookListener hWND = null;
=======
 * Stand-in for the old version of the embedded book engine, which the app only uses to migrate the
 * positions saved by it; the old engine is not here: where it sends its notifications.
 */
public class AlEngineNotifyForUI {
    public Context appInstance;
    public EngBookListener hWND;
>>>>>>> main
}
