/*
 * Base for units of work that subclasses run through runOnce. Each task keeps its name, a
 * repeatable flag, the time of its last run and the queue that owns it.
 */
package app.task;

public abstract class Task {
    private final String name;
    private final boolean repeatable;
    private long lastRunTime;
    private TaskQueue queue;

    public Task(String name) {
        this(name, true);
    }

    public Task(String name, boolean repeatable) {
        this.name = name;
        this.repeatable = repeatable;
        // Stays -1 until setLastRunTime stores a value.
        this.lastRunTime = -1;
    }

    public abstract long runOnce();

    public boolean isRepeatable() {
        return repeatable;
    }

    public String getName() {
        return name;
    }

    public long getLastRunTime() {
        return lastRunTime;
    }

    public TaskQueue getQueue() {
        return queue;
    }

    /**
     * Passing the current queue again does nothing. Once a queue is set, any other value throws,
     * null included, so a task can never be moved or detached.
     */
    public void setQueue(TaskQueue queue) {
        if (this.queue == queue)
            return;
        if (!(this.queue == null))
            throw new IllegalStateException("task is in multiple queues");
        this.queue = queue;
    }

    public void setLastRunTime(long lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
