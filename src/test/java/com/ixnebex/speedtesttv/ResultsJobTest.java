/*
 * Checks that a test saved through the repository shows on the results screen, that the screen
 * closes without a row id, and that its data-usage entry routes by usage-access permission. save
 * and showResult are static so the report tests reuse them: save stores a test and returns its row
 * id, and showResult opens the screen for that id and waits for the figures to load. Each test
 * gets a fresh TvHost, closed afterwards.
 */
package com.ixnebex.speedtesttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.ixnebex.speedtesttv.repo.CommonRepository;
import com.ixnebex.speedtesttv.ui.ResultsActivity;
import com.ixnebex.speedtesttv.ui.datausage.DataUsageActivity;
import com.ixnebex.speedtesttv.ui.datausage.DataUsageSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.speedtest.model.SpeedTest;
import system.SpeedTestMapper;

/** The results screen shows a saved test. */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobTest {

    private TvHost host;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Saves a finished test as the speed-test service does; returns its row id. */
    static long save(TvHost host, long timestamp, String isp, double download, double upload, String ping, String jitter)
            throws Exception {
        // The IP is fixed so the results screen's address text can be asserted against it.
        SpeedTest test = new SpeedTest();
        test.setTimestamp(timestamp);
        test.setIsp(isp);
        test.setIp("10.0.0.7");
        test.setDownloadSpeed(download);
        test.setUploadSpeed(upload);
        test.setPing(ping);
        test.setJitter(jitter);
        // The repository write runs through TvHost.inBackground, and the row id it returns is what
        // showResult passes as speed_test_id.
        return TvHost.inBackground(() -> CommonRepository.Companion.getInstance(host.app)
                .saveSpeedTest(SpeedTestMapper.INSTANCE.toEntity(test)));
    }

    /** Opens the results screen of a saved row, as the speed-test screen does, once it shows the row. */
    static Activity showResult(TvHost host, long id) throws Exception {
        Activity screen = host.launch(new Intent(host.app, ResultsActivity.class).putExtra("speed_test_id", id));
        // The wait treats 0.00 as not yet loaded, so a saved download of exactly 0 would never end
        // it and the assertion would fail after 60 seconds.
        assertTrue(host.runUntil(() -> !text(screen, R.id.dl_speed_tv).equals("0.00"), 60_000));
        return screen;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void savedTestIsShownOnResultsScreen() throws Exception {
        // Connected over Wi-Fi, the screen is expected to show the Wi-Fi warning asserted below.
        host.connect(NetworkCapabilities.TRANSPORT_WIFI, true);
        long id = save(host, 1_700_000_000_000L, "Loopback ISP", 4.2, 1.5, "12", "3");

        Activity screen = showResult(host, id);
        assertEquals("4.2", text(screen, R.id.dl_speed_tv));
        assertEquals("1.5", text(screen, R.id.ul_speed_tv));
        // Ping and jitter are saved as bare strings and shown with an ms suffix.
        assertEquals("12 ms", text(screen, R.id.ping_tv));
        assertEquals("3 ms", text(screen, R.id.jitter_tv));
        assertEquals("Loopback ISP", text(screen, R.id.operator_name_tv));
        assertEquals("10.0.0.7", text(screen, R.id.ip_address_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wifi_warning_tv).getVisibility());
    }

    @Test
    public void missingIdClosesResultsScreen() throws Exception {
        // Launched without a speed_test_id extra, the screen must already be finishing once launch
        // returns.
        assertTrue(host.launch(ResultsActivity.class).isFinishing());
    }

    @Test
    public void dataUsageEntryFollowsUsageAccess() throws Exception {
        Activity screen = showResult(host, save(host, 1_700_000_000_000L, "Loopback ISP", 4.2, 1.5, "12", "3"));
        // Without usage access the entry opens the settings screen; once allowed it opens the
        // data-usage screen. getNextStartedActivity consumes each started intent, so the second
        // check sees only the second click.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        screen.findViewById(R.id.layout_show_data_usage).performClick();
        assertEquals(DataUsageSettingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        screen.findViewById(R.id.layout_show_data_usage).performClick();
        assertEquals(DataUsageActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets the usage-stats app op for the app's own uid and package.
     */
    private void setUsageAccess(int mode) {
        shadowOf(host.app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.app.getPackageName(), mode);
    }
}
