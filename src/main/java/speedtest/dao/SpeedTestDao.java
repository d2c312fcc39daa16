package speedtest.dao;

import java.util.List;

import entity.SpeedTest;

import app.speedtest.model.ReportData;

public interface SpeedTestDao {

    long insert(SpeedTest speedTest);

    SpeedTest getById(long id);

    List<ReportData> getHistory();

    int count();

    List<ReportData> getIspStatistics();

    List<SpeedTest> getUnsynced(int maxAttempts);

    void incrementAttempts(long id);

    void markSyncedAfterAttempts(int maxAttempts);

    void markSynced(long id);

    void deleteOldest();

    void clearSensitiveData();

    /**
     * Marking runs before clearing, so rows that reach the attempt limit in this pass are cleared
     * in the same pass.
     */
    final class SpeedTestDaoHelper {
        public static void trim(SpeedTestDao dao, int maxAttempts) {
            dao.markSyncedAfterAttempts(maxAttempts);
            dao.clearSensitiveData();
        }
    }

    // Marks rows that reached the attempt limit as synced, then blanks the sensitive columns of synced rows
    void trim(int maxAttempts);
}
