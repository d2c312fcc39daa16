package util.thread;

import android.os.Process;

/**
 * The thread factory wraps every task it hands to a new thread in this class.
 */
final class PriorityRunnable implements Runnable {
    private final Runnable task;

    @Override
    public final void run() {
        // Run the wrapped task at the default thread priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        task.run();
    }

    public PriorityRunnable(Runnable task, int unused) {
        this.task = task;
    }
}
