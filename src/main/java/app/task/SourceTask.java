package app.task;

import kotlin.jvm.functions.Function0;

public final class SourceTask extends Task {
    final Function0<?> handle;

    public SourceTask(Function0<?> handle, String name, boolean repeatable, String taskName, boolean taskRepeatable) {
        // The task name comes from taskName and the repeatable flag from taskRepeatable.
        super(taskName, taskRepeatable);
        this.handle = handle;
    }

    /**
     * Every call runs handle once and then returns -1.
     */
    @Override
    public long runOnce() {
        handle.invoke();
        return -1L;
    }
}
