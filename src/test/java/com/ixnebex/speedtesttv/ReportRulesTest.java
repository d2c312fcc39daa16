/*
 * Saves six tests for three ISPs out of time order and reads the repository's history and per-ISP
 * statistics directly, without the report screens. History must come back ordered by timestamp,
 * newest first; statistics give one row per ISP with its test count and mean download and upload.
 */
package com.ixnebex.speedtesttv;

import static com.ixnebex.speedtesttv.ResultsJobTest.save;
import static org.junit.Assert.assertEquals;

import com.ixnebex.speedtesttv.repo.CommonRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import app.speedtest.model.ReportData;

/** The rules the reports rest on: history newest first, averages per ISP with the number of tests. */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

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
    public void historyIsNewestFirstAndAveragesAreGroupedPerIsp() throws Exception {
        save(host, 3000, "A", 10, 1, "12", "3");
        save(host, 1000, "B", 4, 2, "12", "3");
        save(host, 5000, "A", 20, 3, "12", "3");
        save(host, 4000, "B", 6, 4, "12", "3");
        save(host, 2000, "A", 30, 5, "12", "3");
        save(host, 6000, "C", 8, 8, "12", "3");
        CommonRepository repository = CommonRepository.Companion.getInstance(host.app);

        // Saved order was 3000, 1000, 5000, 4000, 2000, 6000, so this checks sorting rather than
        // insertion order.
        assertEquals(List.of("6000 C", "5000 A", "4000 B", "3000 A", "2000 A", "1000 B"),
                rows(TvHost.inBackground(repository::getHistory), row -> row.getDate() + " " + row.getIsp()));
        // A: (10 + 20 + 30) / 3 = 20.0 and (1 + 3 + 5) / 3 = 3.0; B: (4 + 6) / 2 = 5.0 and (2 + 4)
        // / 2 = 3.0; C has one test. Rows ordered by count here are also in ISP name order, so
        // this data does not tell the two apart.
        assertEquals(List.of("3 A 20.0 3.0", "2 B 5.0 3.0", "1 C 8.0 8.0"),
                rows(TvHost.inBackground(repository::getIspStatistics),
                        row -> row.getCount() + " " + row.getIsp() + " " + row.getDlSpeed() + " " + row.getUlSpeed()));
    }

    private static List<String> rows(List<ReportData> report, Function<ReportData, String> fields) {
        return report.stream().map(fields).collect(Collectors.toList());
    }
}
