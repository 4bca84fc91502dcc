package com.obrovex.engbookv1.forpublic;

/**
 * Stand-in for the old version of the embedded book engine, which the app only uses to migrate the
 * positions saved by it; the old engine is not here: the constants its callers name.
 */
public class EngBookMyType {
    public enum TAL_NOTIFY_ID {
        OPENBOOK, NEEDREDRAW, STARTTHREAD, STOPTHREAD, NEWCALCPAGES, FIND, CREATEDEBUG
    }

    public enum TAL_NOTIFY_RESULT {
        OK, ERROR, EXCEPT
    }

    public enum TAL_THREAD_TASK {
        OPENBOOK, NEWCALCPAGES, FIND, CREATEDEBUG
    }

    public enum TAL_HYPH_LANG {
        ENGRUS
    }

    public enum TAL_SCREEN_PAGES_COUNT {
        SIZE
    }
}
