/*
 * Checks that saved results and the diagnostic log reach host.server through the app's background
 * work. setUp opens a second Room handle on "speed_test.db" to read the rows the repository
 * writes. Two tests follow a result: sent and marked synced, or failing against a dead address
 * until the attempt limit. Two tests follow ServerConnectionInfoWorker's log upload: the default
 * reply clears the log and test country, while an "error" reply keeps both. Reads of the database
 * and of blocking futures go through call, which runs them off the main thread.
 */
package com.ixnebex.speedtesttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ixnebex.speedtesttv.background.ServerConnectionInfoWorker;
import com.ixnebex.speedtesttv.database.db.DatabaseService;
import com.ixnebex.speedtesttv.repo.CommonRepository;
import com.ixnebex.speedtesttv.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.speedtest.model.SpeedTest;
import app.system.AppLog;
import app.system.NetworkUtils;
import logfile.LogFileManager;
import prefs.SpeedTestPreferences;
import speedtest.dao.SpeedTestDao;
import system.SpeedTestMapper;

/** Saved results and the diagnostic log reach the API server from background work. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    private TvHost host;
    private SpeedTestDao dao;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
        // Same file name as the app's database, so this DAO sees the repository's rows.
        dao = Room.databaseBuilder(host.app, DatabaseService.class, "speed_test.db").build().getSpeedTestDao();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * The fcm id "fcm" is what the limit test later sees cleared; the ISP and download speed
     * reappear in the sent JSON.
     */
    private static entity.SpeedTest row() {
        SpeedTest test = new SpeedTest();
        test.setIsp("Loopback");
        test.setDownloadSpeed(12.5);
        test.setFcmId("fcm");
        return SpeedTestMapper.INSTANCE.toEntity(test);
    }

    @Test
    public void savedResultIsSentAndMarkedSynced() throws Exception {
        // saveSpeedTest blocks and returns the new row id; in this test it also leads to a send.
        long id = TvHost.inBackground(() -> CommonRepository.Companion.getInstance(host.app).saveSpeedTest(row()));
        assertTrue(host.runUntil(() -> host.server.results.size() == 1, 60_000));
        assertTrue(host.server.results.get(0).contains("\"dlSpeed\":12.5"));
        // The sync flag is polled through call because Room rejects queries on the main thread by
        // default.
        assertTrue(host.runUntil(() -> call(() -> dao.getById(id).isSync()), 60_000));
    }

    @Test
    public void failedSendsCountAttemptsAndTrimClearsRowsAtTheLimit() throws Exception {
        // Port 1 on loopback makes every send fail; the next TvHost sets the property back to its
        // server.
        System.setProperty(NetworkUtils.SERVER_SETTING, "https://127.0.0.1:1");
        // Inserted through the DAO, bypassing the repository's save.
        long id = TvHost.inBackground(() -> dao.insert(row()));
        CommonRepository repository = CommonRepository.Companion.getInstance(host.app);
        // Attempts 1 and 2 count up and keep the row unsynced with fcm "fcm". Attempt 3 reaches
        // the limit: the row is marked synced with an empty fcm id and is kept, not deleted.
        for (int attempt = 1; attempt <= 3; attempt++) {
            TvHost.inBackground(() -> { repository.sendPendingSpeedTests(); return null; });
            entity.SpeedTest saved = TvHost.inBackground(() -> dao.getById(id));
            assertEquals(attempt, saved.getSyncAttemptCount());
            assertEquals(attempt == 3, saved.isSync());
            assertEquals(attempt == 3 ? "" : "fcm", saved.getFcmId());
        }
    }

    @Test
    public void logIsUploadedAtStartAndClearedOnSuccess() throws Exception {
        AppLog.log("SyncJobTest", "diagnostic line");
        // The upload carries this country, and a successful upload clears it.
        SpeedTestPreferences.getInstance(host.app).setTestCountry("Local");
        // Launching the splash screen is enough to trigger one log upload.
        host.launch(SplashActivity.class);
        assertTrue(host.runUntil(() -> host.server.logs.size() == 1, 60_000));
        Map<String, String> upload = host.server.logs.get(0);
        assertTrue(upload.get("diag_log").contains("SyncJobTest: diagnostic line"));
        assertEquals("Local", upload.get("country"));
        // The fcm id is not set by the test; the app supplies it.
        assertFalse(upload.get("fcm_id").isEmpty());
        assertTrue(host.runUntil(() -> SpeedTestPreferences.getInstance(host.app).getTestCountry().isEmpty(), 60_000));
        assertFalse(log().contains("diagnostic line"));
    }

    @Test
    public void emptyLogIsNotSentAndOtherRepliesKeepTheLog() throws Exception {
        // An empty log makes the worker succeed without posting anything.
        LogFileManager.Companion.getInstance(host.app).clear();
        runUpload();
        assertTrue(host.server.logs.isEmpty());

        // The server still records the upload, but with this reply the app keeps the log and the
        // country.
        host.server.logReply = "error";
        AppLog.log("SyncJobTest", "kept line");
        SpeedTestPreferences.getInstance(host.app).setTestCountry("Local");
        runUpload();
        assertEquals(1, host.server.logs.size());
        assertTrue(log().contains("kept line"));
        assertEquals("Local", SpeedTestPreferences.getInstance(host.app).getTestCountry());
    }

    private void runUpload() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(ServerConnectionInfoWorker.class);
        WorkManager workManager = WorkManager.getInstance(host.app);
        workManager.enqueue(request);
        // The WorkInfo future blocks, so it is read through call; polling ends once the work
        // reaches SUCCEEDED.
        assertTrue(host.runUntil(() -> call(() -> workManager.getWorkInfoById(request.getId()).get().getState())
                == WorkInfo.State.SUCCEEDED, 60_000));
    }

    private String log() {
        LogFileManager logFile = LogFileManager.Companion.getInstance(host.app);
        logFile.flush();
        return call(() -> new String(java.nio.file.Files.readAllBytes(logFile.getLogFile().toPath())));
    }

    /**
     * Wraps checked exceptions in IllegalStateException so blocking reads fit inside
     * BooleanSupplier lambdas.
     */
    private static <T> T call(java.util.concurrent.Callable<T> call) {
        try {
            return TvHost.inBackground(call);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
