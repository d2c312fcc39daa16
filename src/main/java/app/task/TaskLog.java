/*
 * Logging helpers for tasks. log writes the queue name, the message padded to 22 characters and
 * the task name to the runner's logger at FINE level. formatNanos turns a nanosecond span into a
 * rounded, right-aligned text of at least six characters.
 */
package app.task;

import java.util.logging.Logger;

public final class TaskLog {
    public static final void log(Task task, TaskQueue queue, String message) {
        writeLog(task, queue, message);
    }

    /**
     * Picks the unit by magnitude and rounds half away from zero by adding or subtracting half a
     * unit before integer division. For example, 999_499 gives 999 µs, while 999_500 goes to the
     * ms branch as (999_500+500_000)/1_000_000 = 1 ms. The trailing space after "s" lines it up
     * with "ms".
     */
    public static final String formatNanos(long nanos) {
        String text;
        if (nanos <= -999_500_000) {
            text = ((nanos - 500_000_000) / 1_000_000_000) + " s ";
        } else if (nanos <= -999_500) {
            text = ((nanos - 500_000) / 1_000_000) + " ms";
        } else if (nanos <= 0) {
            text = ((nanos - 500) / 1_000) + " µs";
        } else if (nanos < 999_500) {
            text = ((nanos + 500) / 1_000) + " µs";
        } else if (nanos < 999_500_000) {
            text = ((nanos + 500_000) / 1_000_000) + " ms";
        } else {
            text = ((nanos + 500_000_000) / 1_000_000_000) + " s ";
        }
        return String.format("%6s", text);
    }

    private static final void writeLog(Task task, TaskQueue queue, String message) {
        String formattedMessage = String.format("%-22s", message);
        Logger logger = TaskRunner.Companion.getLogger();
        String queueName = queue.getName();
        logger.fine(queueName + " " + formattedMessage + ": " + task.getName());
    }
}
