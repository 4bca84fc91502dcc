/*
 * Runs one book-engine task of kind OPENBOOK, NEWCALCPAGES, FIND or CREATEDEBUG and reports
 * progress to an EngBookListener. start either hands the runner and task to a new BookTaskWorker,
 * or sets the task and calls runTask on the current thread. runTask sends NEEDREDRAW and
 * STARTTHREAD, performs the task on book using path and options, then sends STOPTHREAD followed by
 * the task's own message and result. Status flags and notifications synchronize on the static
 * LOCK.
 */
package unnamed;

import android.app.Activity;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_ID;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_RESULT;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_THREAD_TASK;

public final class BookTaskRunner {

    /**
     * Static, so every runner instance and every notification synchronizes on the same monitor.
     */
    public static final Object LOCK = new Object();

    public BookTaskWorker thread = null;

    /**
     * Set while an OPENBOOK task runs, and cleared when it finishes or when runTask fails.
     */
    public volatile boolean locked = false;

    private volatile boolean taskStarted = false;

    private volatile boolean threadRunning = false;

    public volatile EngBookListener listener = null;

    public volatile AlBookEng book;

    public volatile String path;

    public volatile AlBookOptions options;

    public TAL_THREAD_TASK task;

    private void lockBook() {
        synchronized (LOCK) {
            locked = true;
        }
    }

    private void unlockBook() {
        synchronized (LOCK) {
            locked = false;
        }
    }

    private void markTaskStarted() {
        synchronized (LOCK) {
            taskStarted = true;
        }
    }

    public final void clearTaskStarted() {
        synchronized (LOCK) {
            taskStarted = false;
        }
    }

    private void markThreadRunning() {
        synchronized (LOCK) {
            threadRunning = true;
        }
    }

    public final void clearThreadRunning() {
        synchronized (LOCK) {
            threadRunning = false;
        }
    }

    // An activity listener gets the message on its UI thread.
    public final void notifyListener(final TAL_NOTIFY_ID id, final TAL_NOTIFY_RESULT result) {
        synchronized (LOCK) {
            if (listener == null) {
                return;
            }
            try {
                // For an Activity the message is posted with runOnUiThread, and the Runnable
                // checks the listener again under LOCK because it may have been cleared by the
                // time it runs. Called on the UI thread, runOnUiThread runs it at once and the
                // nested synchronized block re-enters LOCK, which Java monitors allow.
                if (listener instanceof Activity) {
                    ((Activity) listener).runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            synchronized (LOCK) {
                                if (listener != null) {
                                    try {
                                        listener.engBookGetMessage(id, result);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Other listeners are called on the caller's thread while LOCK is held.
                    listener.engBookGetMessage(id, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void start(BookTaskRunner runner, TAL_THREAD_TASK task, boolean __inThread) {
        if (!__inThread) {
            runner.thread = null;

            // Both paths clear threadRunning and set taskStarted before the task is set up.
            runner.clearThreadRunning();

            runner.markTaskStarted();

            runner.thread = new BookTaskWorker(runner, task);
        } else {
            runner.clearThreadRunning();

            runner.markTaskStarted();

            runner.task = task;

            runner.runTask();
        }
    }

    protected final void runTask() {
        try {
            TAL_NOTIFY_RESULT result = TAL_NOTIFY_RESULT.OK;

            markThreadRunning();

            notifyListener(TAL_NOTIFY_ID.NEEDREDRAW, TAL_NOTIFY_RESULT.OK);

            notifyListener(TAL_NOTIFY_ID.STARTTHREAD, TAL_NOTIFY_RESULT.OK);

            TAL_NOTIFY_ID id = TAL_NOTIFY_ID.NEEDREDRAW;

            // A task none of the cases handle keeps the NEEDREDRAW id with an OK result; a null
            // task throws and goes to the outer catch.
            switch (task) {
                case OPENBOOK:
                    id = TAL_NOTIFY_ID.OPENBOOK;
                    try {
                        // The book stays marked locked and the options blocked for the whole open;
                        // both are released after the final message.
                        lockBook();
                        options.setBlocked();

                        result = book.a(path, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = TAL_NOTIFY_RESULT.EXCEPT;
                        // A failed open closes the book and reports EXCEPT.
                        book.closeBookReal();
                    }
                    break;
                case NEWCALCPAGES:
                    id = TAL_NOTIFY_ID.NEWCALCPAGES;
                    try {
                        result = book.a();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = TAL_NOTIFY_RESULT.EXCEPT;
                    }
                    break;
                case FIND:
                    id = TAL_NOTIFY_ID.FIND;
                    try {
                        result = book.findTextInThread(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = TAL_NOTIFY_RESULT.EXCEPT;
                    }
                    break;
                case CREATEDEBUG:
                    id = TAL_NOTIFY_ID.CREATEDEBUG;
                    try {
                        result = book.a(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = TAL_NOTIFY_RESULT.EXCEPT;
                    }
                    break;
            }
            // STOPTHREAD is sent before the task's own message, so the result is the last message
            // of a run.
            notifyListener(TAL_NOTIFY_ID.STOPTHREAD, TAL_NOTIFY_RESULT.OK);
            notifyListener(id, result);

            // Only OPENBOOK set the options blocked and the book locked, so only it releases them;
            // other tasks just clear taskStarted.
            if (task == TAL_THREAD_TASK.OPENBOOK) {
                if (result == TAL_NOTIFY_RESULT.OK) {
                    clearTaskStarted();
                    options.clearBlocked();
                    unlockBook();
                } else {
                    clearTaskStarted();
                    options.clearBlocked();
                    unlockBook();
                }
            } else {
                clearTaskStarted();
            }
        } catch (Exception e) {
            // A failure outside the per-task catches resets locked, threadRunning and taskStarted,
            // and any messages not yet sent are skipped.
            e.printStackTrace();

            unlockBook();
            clearThreadRunning();
            clearTaskStarted();
        }
    }
}
