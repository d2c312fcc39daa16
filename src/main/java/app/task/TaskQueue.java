package app.task;

// A named queue of tasks: a Task records the queue it belongs to and TaskLog prints its name.
public final class TaskQueue {
    /**
     * Set once at construction. A queue's name never changes.
     */
    private final String name;

    public TaskQueue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
