package app.task;

import java.util.logging.Logger;

// Runner of task queues; here it only holds the logger that TaskLog writes to.
public final class TaskRunner {
    /**
     * Static holder so callers reach the logger through TaskRunner.Companion.getLogger().
     */
    public static final Companion Companion = new Companion();

    private static final Logger logger = Logger.getLogger(TaskRunner.class.getName());

    public static final class Companion {
        private Companion() {
        }

        public Logger getLogger() {
            return logger;
        }
    }
}
