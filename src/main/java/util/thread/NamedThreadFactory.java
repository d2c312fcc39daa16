/*
 * Creates threads from the platform default factory, each running its task through
 * PriorityRunnable at default priority and all carrying the one given name; a null name is
 * rejected at construction.
 */
package util.thread;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate;
    private final String threadName;

    public NamedThreadFactory(String threadName) {
        this.delegate = Executors.defaultThreadFactory();
        Preconditions.checkNotNull(threadName, "Name must not be null");
        this.threadName = threadName;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = this.delegate.newThread(new PriorityRunnable(runnable, 0));
        thread.setName(this.threadName);
        return thread;
    }
}
