/*
 * Runs one book-engine task of kind OPENBOOK, NEWCALCPAGES, FIND or CREATEDEBUG and reports
 * progress to an EngBookListener. start marks the book locked, then either creates a
 * BookTaskThread, which sets the task and calls runTask on a new thread, or sets the task and
 * calls runTask on the current thread. runTask sends NEEDREDRAW and STARTTHREAD, performs the task
 * on book with path and options, sends STOPTHREAD, unlocks the book and finally sends the task's
 * message and result. Flag updates and notifications synchronize on the static LOCK shared by all
 * instances.
 */
package unnamed;

import android.app.Activity;

import com.obrovex.engbookv1.bookobj.AlBookEng;
import com.obrovex.engbookv1.forpublic.AlBookOptions;
import com.obrovex.engbookv1.forpublic.EngBookListener;
import com.obrovex.engbookv1.forpublic.EngBookMyType.TAL_NOTIFY_ID;
import com.obrovex.engbookv1.forpublic.EngBookMyType.TAL_NOTIFY_RESULT;
import com.obrovex.engbookv1.forpublic.EngBookMyType.TAL_THREAD_TASK;

public final class BookTaskRunnerV1 {

    public static final Object LOCK = new Object();

    public BookTaskThread thread = null;

    /**
     * Set by start for every task kind and cleared only through unlockBook.
     */
    private volatile boolean locked = false;

    private volatile boolean threadRunning = false;

    public volatile EngBookListener listener;

    public volatile AlBookEng book;

    public volatile String path;

    public volatile AlBookOptions options;

    public TAL_THREAD_TASK task;

    private void lockBook() {
        synchronized (LOCK) {
            locked = true;
        }
    }

    public final void unlockBook() {
        synchronized (LOCK) {
            locked = false;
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
            // The Runnable rechecks the listener under LOCK when it runs, since it may have been
            // cleared after posting; other listeners are called on the caller's thread with LOCK
            // held.
            if (listener instanceof Activity) {
                ((Activity) listener).runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (LOCK) {
                            if (listener != null) {
                                listener.engBookGetMessage(id, result);
                            }
                        }
                    }
                });
            } else {
                listener.engBookGetMessage(id, result);
            }
        }
    }

    public static void start(BookTaskRunnerV1 task, TAL_THREAD_TASK taskType, boolean __inThread) {
        if (!__inThread) {
            // The thread field is reset before the new BookTaskThread is assigned; that
            // constructor stores the task type and starts its own thread.
            task.thread = null;
            task.clearThreadRunning();
            task.lockBook();
            task.thread = new BookTaskThread(task, taskType);
            return;
        }
        task.clearThreadRunning();
        task.lockBook();
        task.task = taskType;
        task.runTask();
    }

    protected final void runTask() {
        try {
            TAL_NOTIFY_RESULT result = TAL_NOTIFY_RESULT.OK;

            markThreadRunning();

            notifyListener(TAL_NOTIFY_ID.NEEDREDRAW, TAL_NOTIFY_RESULT.OK);

            notifyListener(TAL_NOTIFY_ID.STARTTHREAD, TAL_NOTIFY_RESULT.OK);

            TAL_NOTIFY_ID id = TAL_NOTIFY_ID.NEEDREDRAW;

            // A task no case handles keeps the NEEDREDRAW id and OK result; a null task throws
            // into the outer catch, which only prints the stack trace and resets no flag.
            switch (task) {
                case OPENBOOK:
                    id = TAL_NOTIFY_ID.OPENBOOK;
                    try {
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
            notifyListener(TAL_NOTIFY_ID.STOPTHREAD, TAL_NOTIFY_RESULT.OK);
            // The lock is released after STOPTHREAD and before the task's own result is sent.
            unlockBook();

            notifyListener(id, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
