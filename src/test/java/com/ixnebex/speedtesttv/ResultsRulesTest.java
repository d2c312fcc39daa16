package com.ixnebex.speedtesttv;

import static com.ixnebex.speedtesttv.AdJobTest.banner;
import static com.ixnebex.speedtesttv.ResultsJobTest.save;
import static com.ixnebex.speedtesttv.ResultsJobTest.showResult;
import static com.ixnebex.speedtesttv.ResultsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnebex.speedtesttv.repo.CommonRepository;
import com.ixnebex.speedtesttv.services.MonitoringService;
import com.ixnebex.speedtesttv.ui.ResultsActivity;
import com.ixnebex.speedtesttv.ui.SpeedTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the results screen rests on: bubbles, "N.A.", and the hand-off back to the speed-test screen. */
@RunWith(RobolectricTestRunner.class)
public class ResultsRulesTest {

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
    public void bubblesChangeAtTheirThresholds() throws Exception {
        // download speed, then the SD, HD, 4K and 8K bubbles: Red (as laid out), Yellow, Green
        Object[][] cases = {
            {0.399, "RRRR"}, {0.4, "YRRR"}, {0.8, "YRRR"}, {0.801, "GRRR"},
            {2.999, "GRRR"}, {3.0, "GYRR"}, {5.0, "GYRR"}, {5.001, "GGRR"},
            {16.799, "GGRR"}, {16.8, "GGYR"}, {25.6, "GGYR"}, {25.601, "GGGR"},
            {64.999, "GGGR"}, {65.0, "GGGY"}, {100.0, "GGGY"}, {100.001, "GGGG"},
        };
        // Each case saves its own result; only the download speed varies, so it alone decides the
        // bubbles. A bubble turns yellow at its lower bound inclusive and turns green only above
        // its upper bound: SD 0.4 and 0.8, HD 3 and 5, 4K 16.8 and 25.6, 8K 65 and 100.
        for (Object[] c : cases) {
            Activity screen = showResult(host, save(host, 1L, "Loopback ISP", (double) c[0], 1.0, "12", "3"));
            StringBuilder bubbles = new StringBuilder();
            for (int id : new int[] {R.id.bubble_sd_iv, R.id.bubble_hd_iv, R.id.bubble_4k_iv, R.id.bubble_8k_iv}) {
                // The drawable is identified by the resource it was created from; any other
                // drawable gives '?', so the mismatch shows in the pattern.
                int image = shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
                bubbles.append(image == R.drawable.bubble_green ? 'G' : image == R.drawable.bubble_yellow ? 'Y'
                        : image == R.drawable.bubble_red ? 'R' : '?');
            }
            // The message carries the speed, so a failing case names itself.
            assertEquals("download " + c[0], c[1], bubbles.toString());
        }
    }

    @Test
    public void notAvailablePingAndJitterHaveNoUnit() throws Exception {
        // "N.A." saved as ping and jitter must appear alone, with no unit appended.
        Activity screen = showResult(host, save(host, 1L, "Loopback ISP", 4.2, 1.5, "N.A.", "N.A."));
        assertEquals("N.A.", text(screen, R.id.ping_tv));
        assertEquals("N.A.", text(screen, R.id.jitter_tv));
    }

    /** The speed-test screen with the results of a saved test opened on top, as after a test. */
    private Activity speedTestScreenUnderResults() throws Exception {
        CommonRepository.Companion.getInstance(host.app).saveUserOptInPreference(1);
        long id = save(host, 1L, "Loopback ISP", 4.2, 1.5, "12", "3");
        Activity screen = host.launch(SpeedTestActivity.class);
        // The second before the results open lets the speed-test screen finish starting.
        host.run(1000);
        screen.startActivity(new Intent(screen, ResultsActivity.class).putExtra("speed_test_id", id));
        // The download text reads "0.00" until the saved result is shown, so this waits for the
        // loaded result and not just for the screen to appear.
        assertTrue(host.runUntil(() -> host.current() instanceof ResultsActivity
                && !text(host.current(), R.id.dl_speed_tv).equals("0.00"), 60_000));
        return screen;
    }

    @Test
    public void testAgainClosesAdAndStartsNewTest() throws Exception {
        Activity speedTest = speedTestScreenUnderResults();
        host.current().findViewById(R.id.start_stop_test_iv).performClick();
        // The click on the results screen opens a dialog rather than going straight back.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // a banner from the stand-in's ad priority in the dialog
        assertTrue(host.runUntil(() -> banner((ViewGroup) dialog.findViewById(R.id.ad_dialog_container)) != null, 60_000));
        host.run(300); // the dialog's CLOSE takes the focus once laid out
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The same speed-test screen instance must come back with MonitoringService running, so
        // the results screen was finished rather than a new speed-test screen being stacked.
        assertTrue(host.runUntil(() -> host.current() == speedTest && host.isRunning(MonitoringService.class), 60_000));
        // ends once the new test runs, so none of its server timers outlives this test
        assertTrue(host.runUntil(() -> host.testStarted, 60_000));
    }

    @Test
    public void backReturnsToResetSpeedTestScreen() throws Exception {
        Activity speedTest = speedTestScreenUnderResults();
        // a finished test fades the dial out before the results open
        speedTest.findViewById(R.id.dial_layout).setAlpha(0f);
        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(host.runUntil(() -> host.current() == speedTest, 60_000));
        host.run(1000);
        assertEquals(1f, speedTest.findViewById(R.id.dial_layout).getAlpha(), 0f);
        // Going back must not start a new test.
        assertFalse(host.isRunning(MonitoringService.class));
    }
}
