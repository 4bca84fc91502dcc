/*
 * Runs a BookTaskRunner's runTask on its own thread, which starts as soon as the worker is built.
 */
package unnamed;

import com.obrovex.engbook.forpublic.EngBookMyType.TAL_THREAD_TASK;

public final class BookTaskWorker implements Runnable {

    private volatile BookTaskRunner task;

    public BookTaskWorker(BookTaskRunner task, TAL_THREAD_TASK type) {
        this.task = task;
        // The type is set before the thread starts, so runTask already sees it.
        this.task.task = type;
        new Thread(this).start();
    }

    @Override
    public final void run() {
        task.runTask();
    }
}
