/*
 * Starts a new thread as soon as it is constructed, after setting the runner's task type, and that
 * thread calls the runner's runTask.
 */
package unnamed;

import com.obrovex.engbookv1.forpublic.EngBookMyType.TAL_THREAD_TASK;

public final class BookTaskThread implements Runnable {

    private volatile BookTaskRunnerV1 task;

    public BookTaskThread(BookTaskRunnerV1 task, TAL_THREAD_TASK type) {
        this.task = task;
        this.task.task = type;
        new Thread(this).start();
    }

    @Override
    public final void run() {
        task.runTask();
    }
}
