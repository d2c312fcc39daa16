/*
 * Unit tests for TaskLog's duration text and for SourceTask's single run and queue binding.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

/** app.task, OkHttp's task pieces (Task, SourceTask, TaskLog). */
public class TaskTest {

    @Test
    public void formatNanosRoundsAtEachUnitBoundary() {
        assertEquals("  0 µs", TaskLog.formatNanos(0));
        // Rounding is half-up at each unit: 999,499 ns is 999.499 µs and stays in µs, while
        // 999,500 ns rounds to 1000 µs and shows as 1 ms; short numbers are left-padded, as in "
        // 1 ms".
        assertEquals("999 µs", TaskLog.formatNanos(999_499));
        assertEquals("  1 ms", TaskLog.formatNanos(999_500));
        assertEquals("999 ms", TaskLog.formatNanos(999_499_999));
        assertEquals("  1 s ", TaskLog.formatNanos(999_500_000));
        // Negative values mirror the positive boundaries, with the minus sign in front of the
        // number.
        assertEquals("-999 µs", TaskLog.formatNanos(-999_499));
        assertEquals(" -1 ms", TaskLog.formatNanos(-999_500));
        assertEquals("-999 ms", TaskLog.formatNanos(-999_499_999));
        assertEquals(" -1 s ", TaskLog.formatNanos(-999_500_000));
    }

    @Test
    public void sourceTaskRunsItsHandleOnceAndStaysInOneQueue() {
        AtomicInteger runs = new AtomicInteger();
        SourceTask task = new SourceTask(() -> runs.incrementAndGet(), "ignored", true, "upload", false);
        assertEquals(-1L, task.runOnce());
        assertEquals(1, runs.get());

        TaskQueue queue = new TaskQueue("sync");
        task.setQueue(queue);
        // Setting the same queue twice is accepted; only a different queue makes setQueue throw.
        task.setQueue(queue);
        assertSame(queue, task.getQueue());
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> task.setQueue(new TaskQueue("other")));
        assertEquals("task is in multiple queues", e.getMessage());
    }
}
