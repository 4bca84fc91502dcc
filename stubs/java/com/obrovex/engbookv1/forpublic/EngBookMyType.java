package com.obrovex.engbookv1.forpublic;

/**
 * Stand-in for the old version of the embedded book engine, written from its callers: its constants.
 */
public final class EngBookMyType {

    private EngBookMyType() {
    }

    /** Messages the engine sends to its listener. */
    public enum TAL_NOTIFY_ID {
        OPENBOOK, NEEDREDRAW, STARTTHREAD, STOPTHREAD, NEWCALCPAGES, FIND, CREATEDEBUG
    }

    public enum TAL_NOTIFY_RESULT {
        OK, ERROR, EXCEPT
    }

    /** Tasks run by the engine's task runner. */
    public enum TAL_THREAD_TASK {
        OPENBOOK, NEWCALCPAGES, FIND, CREATEDEBUG
    }

    public enum TAL_HYPH_LANG {
        ENGRUS
    }

    /** SIZE: the engine's pages are blocks of pageSize4Use positions. */
    public enum TAL_SCREEN_PAGES_COUNT {
        SIZE
    }
}
