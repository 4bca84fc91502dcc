package com.obrovex.engbook.forpublic;

/**
 * Stand-in for the embedded book engine, written from its callers: receives the engine's messages.
 */
public interface EngBookListener {
    void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result);
}
