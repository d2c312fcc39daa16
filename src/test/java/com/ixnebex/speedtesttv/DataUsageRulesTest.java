/*
 * Checks the date, size and daily-row rules under the data-usage screen against fixed inputs. The
 * date tests parse local times through at and compare whole Date values, so each expected value
 * carries its milliseconds. The row tests reset the usage helper singleton and the usage fed
 * through ShadowNetstatsServiceManager, install packages under chosen uids and read rows back
 * through UsageManagerHelper. The last test sends DataUsageViewModel two ranges in a row and
 * checks which result stays shown.
 */
package com.ixnebex.speedtesttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.datausage.DataUsageViewModel;
import app.speedtest.model.DataUsageAll;
import app.speedtest.model.DataUsageCsv;
import app.system.CsvFormat;
import app.system.DateUtils;
import kotlin.Pair;
import usage.UsageManagerHelper;
import util.Resource;

/** The rules behind the data-usage screen and its daily rows. */
@RunWith(RobolectricTestRunner.class)
public class DataUsageRulesTest {

    /**
     * The pattern keeps milliseconds so edge values such as 23:59:59.999 parse exactly; parsing
     * uses the JVM's default time zone, the same one the Calendar in monthAndDayEdges uses.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private final DateUtils dates = DateUtils.INSTANCE;

    private Date at(String time) throws Exception {
        return format.parse(time);
    }

    @Test
    public void monthAndDayEdges() throws Exception {
        assertEquals(at("2028-03-01 00:00:00.000"), dates.getFirstDayOfMonth(at("2028-03-31 23:59:59.999")));
        // May 31 minus three months is February, which has 29 days in leap year 2028, so the day
        // is clamped to the 29th and the time of day is kept.
        assertEquals(at("2028-02-29 10:00:00.000"), dates.subtractMonths(at("2028-05-31 10:00:00.000"), 3));
        assertEquals(at("2027-12-31 23:59:59.999"), dates.toEndOfDay(at("2027-12-31 00:00:00.000")));
        // getEndOfMonth depends on today's date, so it is checked by property: one millisecond
        // later is day 1 of the next month, and it lies in the same month as now.
        Date endOfMonth = dates.getEndOfMonth();
        Calendar next = Calendar.getInstance();
        next.setTime(new Date(endOfMonth.getTime() + 1));
        assertEquals(1, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(dates.getFirstDayOfMonth(new Date()), dates.getFirstDayOfMonth(endOfMonth));
        assertEquals(dates.toEndOfDay(dates.getFirstDayOfMonth(new Date())), dates.getEndOfFirstDay());
    }

    @Test
    public void sameDayAndWholeMonthLabels() throws Exception {
        assertTrue(dates.isSameDay(at("2027-06-15 00:00:00.000"), at("2027-06-15 23:59:59.999")));
        assertFalse(dates.isSameDay(at("2026-12-31 23:59:59.999"), at("2027-01-01 00:00:00.000")));
        assertFalse(dates.isSameDay(at("2027-01-01 12:00:00.000"), at("2028-01-01 12:00:00.000")));
        // A whole month runs from the first at midnight to the last day's final millisecond;
        // ending on 2028-02-28 falls a day short in a leap year, and starting on the 2nd misses a
        // day.
        assertTrue(dates.isWholeMonth(at("2028-02-01 00:00:00.000"), at("2028-02-29 23:59:59.999")));
        assertFalse(dates.isWholeMonth(at("2028-02-01 00:00:00.000"), at("2028-02-28 23:59:59.999")));
        assertFalse(dates.isWholeMonth(at("2028-02-02 00:00:00.000"), at("2028-02-29 23:59:59.999")));
    }

    @Test
    public void sizeUnitsAtTheirBoundaries() {
        // Each step up is a factor of 1024: 1023 stays in bytes, 1024 becomes 1.00 KB, and 2^50
        // stays in TB as 1024.00 because TB is the largest unit asserted here.
        assertEquals(new Pair<>("0.00", "Byte"), CsvFormat.toSizeParts(0));
        assertEquals(new Pair<>("1023.00", "Byte"), CsvFormat.toSizeParts(1023));
        assertEquals(new Pair<>("1.00", "KB"), CsvFormat.toSizeParts(1024));
        assertEquals(new Pair<>("1.00", "MB"), CsvFormat.toSizeParts(1L << 20));
        assertEquals(new Pair<>("1.00", "GB"), CsvFormat.toSizeParts(1L << 30));
        assertEquals(new Pair<>("1.00", "TB"), CsvFormat.toSizeParts(1L << 40));
        assertEquals(new Pair<>("1024.00", "TB"), CsvFormat.toSizeParts(1L << 50));
        // 1536 / 1024 = 1.5, printed with two decimals and joined to its unit by a space.
        assertEquals("1.50 KB", CsvFormat.formatBytes(1536));
    }

    @Test
    public void dailyRowsOnePerUidWithoutZeroRows() {
        // The helper is a singleton; releasing it and clearing the fed usage keeps earlier tests
        // from leaking into these rows.
        UsageManagerHelper.Companion.release();
        ShadowNetstatsServiceManager.clearUsage();
        // Two packages share uid 10201 and uid 10202 has no traffic: the expected result is one
        // row for the shared uid, none for the idle one, and the total row last.
        DataUsageJobTest.install("com.example.shared.one", "Shared", 10201);
        DataUsageJobTest.install("com.example.shared.two", "Shared", 10201);
        DataUsageJobTest.install("com.example.idle", "Idle", 10202);
        // 5_000 lies inside the queried 0..10_000 window; 2000 + 48 = 2048 bytes, the usage
        // expected on both the app row and the total row.
        ShadowNetstatsServiceManager.addWifiUsage(10201, 5_000, 2000, 48);

        List<DataUsageCsv> rows = UsageManagerHelper.Companion.getInstance(RuntimeEnvironment.getApplication())
                .getDailyDataUsage("day", 0, 10_000);
        assertEquals(2, rows.size());
        assertEquals("Shared", rows.get(0).getAppName());
        assertEquals(2048, rows.get(0).getUsage());
        assertEquals("total_data_usage", rows.get(1).getAppId());
        assertEquals(2048, rows.get(1).getUsage());
    }

    @Test
    public void aSlowerEarlierRangeDoesNotReplaceTheNewerOne() throws Exception {
        UsageManagerHelper.Companion.release();
        ShadowNetstatsServiceManager.clearUsage();
        // The first range starts at 1_000, the time passed to hold with this latch, so its answer
        // is held back until countDown while the newer range finishes first.
        CountDownLatch release = new CountDownLatch(1);
        ShadowNetstatsServiceManager.hold(1_000, release);
        DataUsageViewModel model = new DataUsageViewModel(RuntimeEnvironment.getApplication());
        model.fetchDataUsage(new androidx.core.util.Pair<>(new Date(1_000), new Date(2_000)));
        model.fetchDataUsage(new androidx.core.util.Pair<>(new Date(5_000), new Date(6_000)));
        // Waits until the newer range is shown before letting the older one finish.
        DataUsageJobTest.await(() -> model.getUsageResult().getValue() instanceof Resource.Success);
        release.countDown();
        // The sleep gives the released older work time to complete and idleMainLooper delivers
        // anything it posted, so the assertion shows whether it overwrote the newer result.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        Resource.Success<?> shown = (Resource.Success<?>) model.getUsageResult().getValue();
        assertEquals(5_000, ((DataUsageAll) shown.getData()).getTotalDataUsage().getStartTimeStamp());
    }
}
