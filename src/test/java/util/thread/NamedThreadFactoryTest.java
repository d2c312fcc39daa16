/*
 * Checks that a thread made by NamedThreadFactory carries the given name and runs its task, by
 * having the task record the name of the thread it runs on.
 */
package util.thread;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** NamedThreadFactory; its PriorityRunnable calls android.os.Process, hence Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class NamedThreadFactoryTest {

    @Test
    public void threadCarriesTheNameAndRunsItsTask() throws Exception {
        AtomicReference<String> ranOn = new AtomicReference<>();
        Thread thread = new NamedThreadFactory("speedtest-io")
                .newThread(() -> ranOn.set(Thread.currentThread().getName()));
        thread.start();
        // Waiting here makes sure the task has finished, and its write is visible, before the
        // assertion reads it.
        thread.join();
        assertEquals("speedtest-io", ranOn.get());
    }
}
