/*
 * Drives the report screens from a results screen: two tests are saved, the results screen for the
 * newer one is opened, and each report button is clicked and its list rows are read back as text.
 * MY RESULT must list both tests newest first with date, ISP and speeds, and MY AVERAGE must list
 * one row per ISP with the test count and mean speeds. Each test gets a fresh TvHost, closed
 * afterwards.
 */
package com.ixnebex.speedtesttv;

import static com.ixnebex.speedtesttv.ResultsJobTest.save;
import static com.ixnebex.speedtesttv.ResultsJobTest.showResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnebex.speedtesttv.ui.report.ReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** MY RESULT and MY AVERAGE, opened from the results screen, list the saved tests. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {

    /**
     * Fixed timestamps a hundred million seconds apart, so the expected order of the MY RESULT
     * rows is known.
     */
    private static final long OLDER = 1_600_000_000_000L;
    private static final long NEWER = 1_700_000_000_000L;

    private TvHost host;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The texts of a report screen's rows, "|" between the fields. */
    private List<String> open(Activity results, int button) throws InterruptedException {
        // Clicks the button and waits up to 60 seconds until the report screen is on top and its
        // list has at least one row attached; only attached rows are read.
        results.findViewById(button).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ReportActivity
                && ((RecyclerView) host.current().findViewById(R.id.report_list)).getChildCount() > 0, 60_000));
        RecyclerView list = host.current().findViewById(R.id.report_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row must take focus so D-pad navigation can land on it.
            assertTrue(row.isFocusable());
            rows.add(text(row, R.id.text_date_or_count) + "|" + text(row, R.id.text_isp) + "|"
                    + text(row, R.id.text_download) + "|" + text(row, R.id.text_upload));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myResultAndMyAverageListSavedTests() throws Exception {
        save(host, OLDER, "Loopback ISP", 2.0, 1.0, "12", "3");
        Activity results = showResult(host, save(host, NEWER, "Loopback ISP", 4.2, 1.5, "12", "3"));
        // Formatted in the default locale and time zone, the same ones the screen runs under.
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yy,hh:mm a");

        assertEquals(List.of(date.format(new Date(NEWER)) + "|Loopback ISP|4.2|1.5",
                date.format(new Date(OLDER)) + "|Loopback ISP|2.0|1.0"), open(results, R.id.btn_my_result));
        assertEquals(host.app.getString(R.string.report_my_result),
                ((TextView) host.current().findViewById(R.id.report_title_tv)).getText().toString());

        // the focused row takes the focus colour
        View row = ((RecyclerView) host.current().findViewById(R.id.report_list)).getChildAt(0);
        row.requestFocus();
        assertEquals(host.app.getColor(R.color.report_header_icon),
                ((TextView) row.findViewById(R.id.text_isp)).getCurrentTextColor());

        // BACK must return to the same results activity instance before the second button is
        // clicked.
        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(host.runUntil(() -> host.current() == results, 60_000));
        // The average row: (4.2 + 2.0) / 2 = 3.1 and (1.5 + 1.0) / 2 = 1.25, shown as 1.3, with 2
        // as the test count.
        assertEquals(List.of("2|Loopback ISP|3.1|1.3"), open(results, R.id.btn_my_average));
        assertEquals(host.app.getString(R.string.report_my_average),
                ((TextView) host.current().findViewById(R.id.report_title_tv)).getText().toString());
    }
}
