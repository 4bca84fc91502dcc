package com.obrovex.engbookv1.forpublic;

/**
<<<<<<< HEAD
 * Stand-in for the old version of the embedded book engine, written from its callers: its constants.
 */
public final class EngBookMyType {

    private EngBookMyType() {
    }

    /** Messages the engine sends to its listener. */
=======
 * Stand-in for the old version of the embedded book engine, which the app only uses to migrate the
 * positions saved by it; the old engine is not here: the constants its callers name.
 */
public class EngBookMyType {
>>>>>>> main
    public enum TAL_NOTIFY_ID {
        OPENBOOK, NEEDREDRAW, STARTTHREAD, STOPTHREAD, NEWCALCPAGES, FIND, CREATEDEBUG
    }

    public enum TAL_NOTIFY_RESULT {
        OK, ERROR, EXCEPT
    }

<<<<<<< HEAD
    /** Tasks run by the engine's task runner. */
=======
>>>>>>> main
    public enum TAL_THREAD_TASK {
        OPENBOOK, NEWCALCPAGES, FIND, CREATEDEBUG
    }

    public enum TAL_HYPH_LANG {
        ENGRUS
    }

<<<<<<< HEAD
    /** SIZE: the engine's pages are blocks of pageSize4Use positions. */
=======
>>>>>>> main
    public enum TAL_SCREEN_PAGES_COUNT {
        SIZE
    }
}
