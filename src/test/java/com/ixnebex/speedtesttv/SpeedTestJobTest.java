/*
 * Drives SpeedTestActivity through TvHost in real time. A click on the start view runs a test
 * against the host's local server, and the test then waits for the app to open ResultsActivity.
 * The first test reads the saved row by the id in the results intent, off the main thread, and
 * checks its fields and the download figure on screen. The second test clicks the same view during
 * a run and checks that the monitoring service is gone and that no results screen follows.
 */
package com.ixnebex.speedtesttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ixnebex.speedtesttv.repo.CommonRepository;
import com.ixnebex.speedtesttv.services.MonitoringService;
import com.ixnebex.speedtesttv.ui.ResultsActivity;
import com.ixnebex.speedtesttv.ui.SpeedTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.speedtest.entity.SpeedTestResult;

/** The start button runs a whole test against the stand-in server and opens the results. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestJobTest {

    private TvHost host;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void startButtonRunsTestAndOpensSavedResult() throws Exception {
        Activity screen = host.launch(SpeedTestActivity.class);
        host.run(1000);
        screen.findViewById(R.id.start_stop_test_iv).performClick();
        // The 90 seconds of real time cover the whole run, from the click until the app starts the
        // results screen; runUntil returns false if it has not opened by then.
        assertTrue(host.runUntil(() -> host.current() instanceof ResultsActivity, 90_000));

        // The results screen finds its row by the id under "speed_test_id"; 0 is the default when
        // the extra is absent.
        long id = host.current().getIntent().getLongExtra("speed_test_id", 0);
        // The repository read blocks, so it runs on a worker thread; inBackground gives up after
        // 30 seconds.
        SpeedTestResult saved = TvHost.inBackground(() -> CommonRepository.Companion.getInstance(host.app).getSpeedTest(id));
        assertTrue(saved.getDownloadSpeed() > 0);
        assertTrue(saved.getUploadSpeed() > 0);
        assertNotEquals("N.A.", saved.getPing());
        assertEquals("Loopback", saved.getOperatorName());
        host.run(1000);
        // The screen shows the stored value as String.valueOf prints it, so 12.5 would appear as
        // "12.5".
        assertEquals(String.valueOf(saved.getDownloadSpeed()),
                ((TextView) host.current().findViewById(R.id.dl_speed_tv)).getText().toString());
    }

    @Test
    public void startPressedDuringTestStopsIt() throws Exception {
        Activity screen = host.launch(SpeedTestActivity.class);
        host.run(1000);
        screen.findViewById(R.id.start_stop_test_iv).performClick();
        // Waits for SpeedTestStartEvent so that the second click lands on a running test, not on
        // server selection.
        assertTrue(host.runUntil(() -> host.testStarted, 60_000)); // no server timer left to outlive the test
        host.run(2000);
        screen.findViewById(R.id.start_stop_test_iv).performClick();
        host.run(2000);
        // The service is missing from TvHost's map once it was stopped or stopped itself.
        assertFalse(host.isRunning(MonitoringService.class));
        // A false result means ten more seconds passed without a results screen.
        assertFalse(host.runUntil(() -> host.current() instanceof ResultsActivity, 10_000));
    }
}
