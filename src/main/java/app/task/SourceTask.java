package app.task;

import kotlin.jvm.functions.Function0;

public final class SourceTask extends Task {
    final Function0<?> handle;

    public SourceTask(Function0<?> handle, String name, boolean repeatable, String msgDelayStart, boolean isOneShot) {
        // The task name comes from msgDelayStart and the repeatable flag from isOneShot.
        super(msgDelayStart, isOneShot);
        this.handle = handle;
    }

    /**
     * Every call runs handle once and then returns -1.
     */
    @Override
    public long getDelay() {
        handle.invoke();
        return -1L;
    }
}
