package com.obrovex.engbookv1.forpublic;

/**
 * Stand-in for the old version of the embedded book engine, written from its callers: receives the
 * engine's messages.
 */
public interface EngBookListener {
    void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result);
}
