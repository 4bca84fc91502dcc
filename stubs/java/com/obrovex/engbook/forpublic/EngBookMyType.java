package com.obrovex.engbook.forpublic;

/**
 * Stand-in for the embedded book engine, written from its callers: the engine's constants.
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

    public enum TAL_GOTOCOMMAND {
        NEXTPAGE, PREVPAGE, LASTPAGE, POSITION
    }

    public enum TAL_PAGE_INDEX {
        PREV, CURR, NEXT
    }

    /** NONE: no selection; START or END: the border that the next tap moves. */
    public enum TAL_SCREEN_SELECTION_MODE {
        NONE, START, END
    }

    public enum TAL_BOOKMARK_TYPE {
        CITE
    }

    public enum TAL_BOOKMARK_COLOR {
        BLUE
    }

    /** Book formats the engine tells apart. */
    public enum TAL_FILE_TYPE {
        TXT, FB2, EPUB, MOBI, DOC
    }
}
